package me.drarerio.SearchIdsPro;

/**
 * One item of the items file: its name and its id.
 */
public class ItemHandler {
	private final String name;
	private final int id;

	public ItemHandler(String name, int id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}
}
