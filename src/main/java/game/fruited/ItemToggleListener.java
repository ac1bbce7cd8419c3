/*
 * Callback for a SpriteButton whose on/off state has changed, passing the new state.
 */
package game.fruited;

public interface ItemToggleListener {
   void onToggle(SpriteButton button, boolean state);
}
