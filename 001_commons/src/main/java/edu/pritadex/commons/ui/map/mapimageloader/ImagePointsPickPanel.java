/*
 * Keeps a panel's content in an off-screen image. getGraphics hands out drawing into that image
 * instead of onto the screen, and each paint lets Swing paint normally and then copies the image
 * over the top-left corner. The image is created lazily at the panel's current size, and both
 * setSize overloads replace it with one of the new size holding the old pixels. Drawing done
 * through getGraphics becomes visible only at the next repaint.
 */
package edu.pritadex.commons.ui.map.mapimageloader;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class ImagePointsPickPanel extends JPanel {
   
   private static final long serialVersionUID = 1L;
   
   private BufferedImage bufferedContentImage = null;
   
   public void paintComponents(Graphics myG){
      
      if(isShowing()){
         
         if (bufferedContentImage == null){
            // Created here only when painting comes before any setSize or getGraphics call; the
            // BGR type has no alpha channel.
            bufferedContentImage = new BufferedImage(getWidth(), getHeight(),BufferedImage.TYPE_3BYTE_BGR);
            bufferedContentImage.createGraphics();
         }
         
         myG.setColor(getBackground());
         myG.drawRect(0, 0, getWidth(), getHeight());
         
         // Copies the buffer at its own size with no scaling, so a larger panel keeps what
         // super.paint drew outside it.
         myG.drawImage(
               bufferedContentImage, 0, 0,
               bufferedContentImage.getWidth(this), bufferedContentImage.getHeight(this),
               0, 0,
               bufferedContentImage.getWidth(this), bufferedContentImage.getHeight(this),
               this);
         
      }
   }
   
   public void paint(Graphics myG){
      // Normal painting runs first so the buffer ends up on top.
      super.paint(myG);
      paintComponents(myG);
   }
   
   public void paintAll(Graphics myG){
      super.paintAll(myG);
      paintComponents(myG);
   }
   
   public void setSize(Dimension mySize){
      super.setSize(mySize);
      // The preferred size is set too, so an enclosing scroll pane lays the panel out at this
      // size.
      super.setPreferredSize(mySize);
      BufferedImage bufImg = new BufferedImage(
            mySize.width, mySize.height, BufferedImage.TYPE_3BYTE_BGR);
      bufImg.createGraphics();
      bufImg.getGraphics().drawImage(
            bufferedContentImage, 0, 0,
            bufferedContentImage.getWidth(), bufferedContentImage.getHeight(),
            0, 0,
            bufferedContentImage.getWidth(), bufferedContentImage.getHeight(),
            this);
      bufferedContentImage = bufImg;
   }
   
   public void setSize(int width, int height){
      super.setSize(width, height);
      super.setPreferredSize(new Dimension(width,height));
      BufferedImage bufImg = new BufferedImage(
            width,  height, BufferedImage.TYPE_3BYTE_BGR);
            bufImg.createGraphics();
      // With no buffer yet, the copy throws and the exception is swallowed, so the panel simply
      // gets a new blank buffer.
      try {
         bufImg.getGraphics().drawImage(
               bufferedContentImage, 0, 0,
               bufferedContentImage.getWidth(), bufferedContentImage.getHeight(),
               0, 0,
               bufferedContentImage.getWidth(), bufferedContentImage.getHeight(),
               this);
      } catch (Exception e) {
      }
      
      bufferedContentImage = bufImg;
   }
   
   public Graphics getGraphics(){
      
      if (bufferedContentImage == null){
         // BufferedImage rejects zero dimensions, so a zero-size panel hands out a throwaway 1x1
         // graphics whose drawing is lost and keeps no buffer.
         if (getWidth() <= 0 || getHeight() <= 0){
            return new BufferedImage(1, 1, BufferedImage.TYPE_3BYTE_BGR).getGraphics();
         }
         bufferedContentImage = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_3BYTE_BGR);
         bufferedContentImage.createGraphics();
      }
      return bufferedContentImage.getGraphics();
   }
}
