/*
 * Callback for a SpriteButton being chosen.
 */
package game.fruited;

public interface ItemSelectListener {
   void onSelect(SpriteButton button);
}
