/*
 * Plain record for one favorite row; ord holds its position.
 */
package favorite.db;

public class Favorite {
	public String name;
	public int iconType;
	public String url;
	public boolean userAdd;
	public int ord;
}
