/*
 * Plain mutable width and height pair, with field-wise equality and an emptiness test that matches
 * Rect's.
 */
package se.melterel.tvclient.gui.position;

public class Size {

	public int width;
	public int height;

	public Size(){

	}

	public Size(Size size){
		this.width = size.width;
		this.height = size.height;
	}

	public Size(int width, int height){
		this.width = width;
		this.height = height;
	}

	public boolean equals(Object obj){
		if(obj instanceof Size){
			if(((Size)obj).width==this.width && ((Size)obj).height==this.height){
				return true;
			}
		}
		return false;
	}

	public boolean isNullSize(){
		// Zero or negative width or height both make the size empty.
		if(this.width > 0 && this.height > 0){
			return false;
		}else{
			return true;
		}
	}

	public String toString(){
		return this.width+"x"+this.height;
	}
}
