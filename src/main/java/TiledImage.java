/*
 * Draws a sprite sheet split into a grid of equal frames, placed from a point and alignment bits.
 * The constructor runs loadImage, which sets the frame and half-frame sizes every draw method
 * uses. The screen size is copied from GameCanvas once at class initialization and used to reset
 * the clip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TiledImage {
   static final int screenHeight;
   static final int screenWidth;
   Image image;
   String imagePath;
   int tileHeight;
   int tileWidth;
   int halfTileHeight;
   int halfTileWidth;
   int frameColumns = 1;
   int frameRows = 1;
   Image placeholderImage;

   static {
      screenWidth = GameCanvas.screenWidth;
      screenHeight = GameCanvas.screenHeight;
   }

   public TiledImage(String imagePath, int frameColumns, int frameRows) {
      this.placeholderImage = null;
      this.imagePath = imagePath;
      this.frameColumns = frameColumns;
      this.frameRows = frameRows;
      this.loadImage();
   }

   /**
    * Frame size is image size divided by the grid; a failed load or a zero column or row count is
    * swallowed, leaving image null and sizes 0.
    */
   void loadImage() {
      try {
         this.image = Image.createImage(this.imagePath);
         this.tileWidth = this.image.getWidth() / this.frameColumns;
         this.tileHeight = this.image.getHeight() / this.frameRows;
         this.halfTileWidth = this.tileWidth / 2;
         this.halfTileHeight = this.tileHeight / 2;
      } catch (Exception e) {
      }

   }

   /**
    * Bit 32 raises the point by a full tile height, otherwise bit 1 by half; bit 8 moves it left
    * by a full tile width, otherwise bit 2 by half. Offsets use the tile size while the whole
    * image is drawn, so they match the image only for a 1x1 grid.
    */
   public void drawAligned(Graphics graphics, int offsetX, int offsetY, int alignment) {
      if ((alignment & 32) != 0) {
         offsetY -= this.tileHeight;
      } else if ((alignment & 1) != 0) {
         offsetY -= this.halfTileHeight;
      }

      if ((alignment & 8) != 0) {
         offsetX -= this.tileWidth;
      } else if ((alignment & 2) != 0) {
         offsetX -= this.halfTileWidth;
      }

      // The adjusted point becomes the top-left corner.
      graphics.drawImage(this.image, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
   }

   void drawFrameClipped(Graphics graphics, int offsetX, int offsetY, int frameIndex, int alignment) {
      if ((alignment & 32) != 0) {
         offsetY -= this.tileHeight;
      } else if ((alignment & 1) != 0) {
         offsetY -= this.halfTileHeight;
      }

      if ((alignment & 8) != 0) {
         offsetX -= this.tileWidth;
      } else if ((alignment & 2) != 0) {
         offsetX -= this.halfTileWidth;
      }

      // Clipping to one tile and shifting the sheet shows only the chosen frame: with 4 columns
      // and 16x16 tiles, frame 6 is column 2, row 1, so the sheet is drawn at (x - 32, y - 16).
      graphics.setClip(offsetX, offsetY, this.tileWidth, this.tileHeight);
      int frameX = frameIndex % this.frameColumns;
      if (frameX < 0) {
         frameX = -frameX;
      }

      int drawX = offsetX - frameX * this.tileWidth;
      int drawY = offsetY - frameIndex / this.frameColumns * this.tileHeight;
      graphics.drawImage(this.image, drawX, drawY, 0);
      // Resets the clip to the full screen instead of restoring any earlier clip.
      graphics.setClip(0, 0, screenWidth, screenHeight);
   }

   /**
    * Places the sheet as drawFrameClipped does but without a clip, so the whole sheet is drawn;
    * callers must set a clip first to show only the frame.
    */
   void drawFrame(Graphics graphics, int offsetX, int offsetY, int frameIndex, int alignment) {
      if ((alignment & 32) != 0) {
         offsetY -= this.tileHeight;
      } else if ((alignment & 1) != 0) {
         offsetY -= this.halfTileHeight;
      }
      if ((alignment & 8) != 0) {
         offsetX -= this.tileWidth;
      } else if ((alignment & 2) != 0) {
         offsetX -= this.halfTileWidth;
      }

      int frameX = frameIndex % this.frameColumns;
      if (frameX < 0) frameX = -frameX;

      int drawX = offsetX - frameX * this.tileWidth;
      int drawY = offsetY - frameIndex / this.frameColumns * this.tileHeight;

      graphics.drawImage(this.image, drawX, drawY, 0);
   }
}
