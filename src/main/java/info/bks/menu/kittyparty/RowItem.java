/*
 * Holds one list row's title and description, both fixed at construction.
 */
package info.bks.menu.kittyparty;

public class RowItem {
	private String title;
	private String desc;

	public RowItem(String title, String desc) {
		this.title = title;
		this.desc = desc;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}
}
