/*
 * Holds one grade whose kind selects a modifier, shown by describe as e.g. "2+" or "2/3" and
 * scored by points.
 */
package unnamed;

public final class Grade {

	public int value, kind;
	public String label = "";
	public long timestamp = 0;

	public final String describe(){
		String result = "";
		result += value;
		if(kind == 1){result += "+";}
		if(kind == 2){result += "-";}
		if(kind == 3){result += "/"+(value + 1);}
		return result;
	}

	public final int points(){
		// Value 2 scores 200, or 175 for kind 1, 225 for kind 2 and 250 for kind 3.
		int result = 100 * value;
		if(kind == 1){result -= 25;}
		if(kind == 2){result += 25;}
		if(kind == 3){result += 50;}
		return result;
	}

}
