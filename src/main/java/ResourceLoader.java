import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads resources and cuts frames out of the .d sheets. A .d sheet is one byte for the frames a
 * row, then the frames row by row, each width x height palette indexes, one byte a pixel. A .p
 * palette is colours entries of R, G, B bytes.
 */
public final class ResourceLoader {

  public static byte[] readResource(String path) {
    try {
      // Only read errors give null. A missing path makes in null and throws.
      InputStream in=ResourceLoader.class.getResourceAsStream(path);
      ByteArrayOutputStream out=new ByteArrayOutputStream();
      byte buf[]=new byte[1024];
      int n;
      while((n=in.read(buf))!=-1)out.write(buf,0,n);
      in.close();
      return out.toByteArray();
    }catch(IOException e) {
      return null;
    }
  }

  /**
   * The width x height frame at (row, column). Pixels of the transparent index (-1 for none) are
   * see-through. The last argument is unused.
   */
  public static Image loadImage(int width,int height,int colours,byte data[],byte palette[],int transparent,int row,int column,int last) {
    int rgb[]=new int[width*height];
    // One header byte, then frames of width×height bytes. With 24×17 frames, 3 a row, row 1 column
    // 2 starts at 1 + (3+2)×408 = 2041.
    int offset=1+(row*(data[0]&0xFF)+column)*rgb.length;
    for(int i=0;i<rgb.length;i++) {
      // c is 0–255, so -1 never matches and every pixel is drawn. Unmatched pixels keep 0, which
      // is fully see-through.
      int c=data[offset+i]&0xFF;
      // Entry c takes palette bytes 3c to 3c+2: colour 4 is bytes 12–14.
      if(c!=transparent)rgb[i]=0xFF000000|(palette[c*3]&0xFF)<<16|(palette[c*3+1]&0xFF)<<8|(palette[c*3+2]&0xFF);
    }
    // The alpha is kept so that skipped pixels stay see-through.
    return Image.createRGBImage(rgb,width,height,true);
  }
}
