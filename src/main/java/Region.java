/**
 * Source rectangle within an image; the int constructor casts each value to short.
 */
public class Region {

    public short srcX;
    public short srcY;

    public short width;
    public short height;
    
    public Region(){
    }
    
    
    public Region(int x , int y , int width , int height){
	this.srcX = (short)x;
	this.srcY = (short)y;
	
	this.width = (short) width;
	this.height = (short) height;
    }
    
}
