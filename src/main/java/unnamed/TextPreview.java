/*
 * Holds a text, its short preview and a millisecond timestamp that formatDate shows as day and
 * month.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class TextPreview {

	public String text;
	public String preview;
	public long timestamp = 0;

	public TextPreview(String text){
		this.text = text;
		shortenText();
	}


	// keeps the first ten characters and marks the cut with "..."
	public final void shortenText(){
		preview = "";
		// E.g. "Hello world!" gives "Hello worl..."; texts of ten characters or fewer are copied
		// unchanged.
		for(int i = 0; (i <= text.length() - 1 && i < 10); i++){
			preview += text.charAt(i);
		}
		if(text.length() > preview.length()){
			preview += "...";
		}
	}

	public final String formatDate(){
		Calendar date = Calendar.getInstance();
		date.setTime(new Date(timestamp));
		String dstr = "";
		dstr += date.get(Calendar.DAY_OF_MONTH);
		// Calendar months count from 0, hence the +1; the 5th of March yields "5.3.".
		dstr += "."+(date.get(Calendar.MONTH) + 1)+".";
		return dstr;
	}


}
