/*
 * Returns one fixed date-time string literal on every getsettime call.
 */
package time;

public class mysettime {

	
	public String  getsettime(){
		
		String settime="2015-11-02 16:50:00";
		
		return settime;
	}
}
