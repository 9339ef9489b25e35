/*
 * Holds a video's name, path, length and size as strings, set and read through plain accessors;
 * size has a setter but no getter.
 */
package videomedia.videotomp3;

public class VideoInfoHolder {
	
	String name;
	String length;
	String size;
	 
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getLength() {
		return length;
	}
	public void setLength(String length) {
		this.length = length;
	}
	public void setSize(String size) {
		this.size = size;
	}
	
	
	String path;

}
