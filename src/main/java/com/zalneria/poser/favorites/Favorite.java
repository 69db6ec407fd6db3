package com.zalneria.poser.favorites;

/**
 * A favorite pose, stored by the path string of its image.
 */
public class Favorite {

	/**
	 * Same form as Image.toPathString, for example "Portrait/Women/Sitting/sitting-2".
	 */
	private final String path;

	public Favorite(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
