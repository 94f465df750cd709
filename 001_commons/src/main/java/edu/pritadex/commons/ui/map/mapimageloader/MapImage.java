/*
 * Loads the stored map image and its world file from the knowledge folder and places the image
 * relative to a reference point. The constructor runs createStandardImage, which reads the world
 * file's pixel scale and origin and asks CoordinateUtil for the origin's offset from the reference
 * point. update then turns a zoom and pan offsets into the scaled size and screen position that
 * callers read through the getters. Any load failure leaves the image null.
 */
package edu.pritadex.commons.ui.map.mapimageloader;

import edu.pritadex.commons.model.knowledgebase.CampaignKnowledge;
import edu.pritadex.commons.suite.SuiteManager;
import edu.pritadex.commons.util.CoordinateUtil;
import edu.pritadex.commons.util.LogUtil;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import javax.imageio.ImageIO;

public class MapImage {
   
   private File imageFile;
   private Image image;
   private int xImgOffset;
   private int yImgOffset;
   private int origImageWidth;
   private int origImageHeight;
   private double mxPerPixel;
   private double myPerPixel;
   private CampaignKnowledge.MapPoint refPoint;
   
   private int newWidth;
   private int newHeight;
   
   private final File imgDir = SuiteManager.INSTANCE.getKnowledgebase().getKnowledgeFolder();
   
   private double imgLon;
   private double imgLat;
   
   private CoordinateUtil.RelativeResult relRes;
   
   public MapImage(CampaignKnowledge.MapPoint refPoint){
      this.refPoint = refPoint;
      createStandardImage();
   }
   
   public void createStandardImage(){
      File imgFile = null;
      File worldFile = null;
      
      if (imgDir.exists() && imgDir.isDirectory()){
         // Endings are tried in SupportedFileTypeList order and the first existing file wins; if
         // none exists the last candidate is kept, and the exists check below skips loading.
         for (int i = 0; i < SupportedFileTypeList.IMAGEFILEENDINGS.length; i++) {
            imgFile = new File(imgDir + File.separator + "map." + SupportedFileTypeList.IMAGEFILEENDINGS[i]);
            if(imgFile.exists()){
               break;
            }
         }
         
         worldFile= new File(imgDir + File.separator + "map.jgw");
         
      }
      
      imageFile = imgFile;
      setImage(null);
      
      if (imageFile != null && imageFile.exists() && worldFile != null && worldFile.exists()){
         
         BufferedReader worldFileReader = null;
         
         try {
            
            image = ImageIO.read(imageFile);
            
            FileInputStream fis = new FileInputStream(worldFile);
            DataInputStream in = new DataInputStream(fis);
            worldFileReader = new BufferedReader( new InputStreamReader(in));
            
            // World file lines in order: x size per pixel, two rotation terms that are skipped, y
            // size per pixel, then the origin's longitude and latitude, matching what
            // MapImageLoadingDialog writes.
            mxPerPixel = Double.parseDouble(worldFileReader.readLine());
            worldFileReader.readLine();
            worldFileReader.readLine();
            myPerPixel = Double.parseDouble(worldFileReader.readLine());
            imgLon = Double.parseDouble(worldFileReader.readLine());
            imgLat = Double.parseDouble(worldFileReader.readLine());
            
            // Stored negated to pair with the negative y value the dialog writes, so the scaled
            // height in update comes out positive.
            origImageHeight = -image.getHeight(null);
            origImageWidth = image.getWidth(null);
            
            relRes = CoordinateUtil.convertAbsoluteToRelative(refPoint.getLatitude(), refPoint.getLongitude(), imgLat, imgLon);
            
            worldFileReader.close();
         } catch (Exception e1) {
            setImage(null);
            LogUtil.info(getClass(), "Problem reading map image (world) file " 
                  + e1.getMessage(), false);
            try {
               worldFileReader.close();
            } catch (Exception e) {
            }
         }
      }
   }
   
   /**
    * Uses relRes, which is set only after a successful load. The stored scales are the dialog's
    * per-pixel factors times 1000, so dividing by 1000 undoes that: width 500 with 2000.0 at zoom
    * 1 gives 1000, and height -400 with -2000.0 gives 800.
    */
   public void update(double zoom, double xDashOffset, double yDashOffset, int getHeight){
      
      newWidth   = (int) ((origImageWidth * mxPerPixel * zoom) / 1000);
      newHeight  = (int) ((origImageHeight * myPerPixel * zoom) / 1000);
      
      xImgOffset = (int)( Math.round(zoom * relRes.xOffset+xDashOffset));
      // Offsets grow upward while screen rows grow downward, so the scaled offset is subtracted
      // from the height: height 600, zoom 2, offset 100, pan 50 gives 600 - 250 = 350.
      yImgOffset = (int)( getHeight - Math.round(zoom * relRes.yOffset+yDashOffset) );
   }
   
   public Image getImage() {
      return image;
   }
   
   public void setImage(Image image) {
      this.image = image;
   }

   public int getNewWidth() {
      return newWidth;
   }

   public void setNewWidth(int newWidth) {
      this.newWidth = newWidth;
   }

   public int getNewHeight() {
      return newHeight;
   }

   public void setNewHeight(int newHeight) {
      this.newHeight = newHeight;
   }

   public int getxImgOffset() {
      return xImgOffset;
   }

   public void setxImgOffset(int xImgOffset) {
      this.xImgOffset = xImgOffset;
   }

   public int getyImgOffset() {
      return yImgOffset;
   }

   public void setyImgOffset(int yImgOffset) {
      this.yImgOffset = yImgOffset;
   }
}
