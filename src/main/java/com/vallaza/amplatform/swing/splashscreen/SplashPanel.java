package com.vallaza.amplatform.swing.splashscreen;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageDecoder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JPanel;

/**
 * Implementation of a splash panel
 */
public class SplashPanel extends JPanel
{
/**
 *  The splash image
 */
    protected BufferedImage m_bi = null;
    private Dimension initSize = null;
    
/**
 *  Set a new buffered image for this panel
 *  
 *  @param bi  a buffered image
 */
    public void setBufferedImage(BufferedImage bi)
    {
        // A null image is ignored and the current image stays in place.
        if (bi == null)
            return;
            
        m_bi = bi;
        // The preferred size follows the image so a layout manager sizes the panel to it.
        Dimension d = new Dimension(m_bi.getWidth(this), m_bi.getHeight(this));
        setPreferredSize(d);
        initSize = d;
        revalidate();
        repaint();
    }

/**
 *  Paint the panel
 */
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        
        Dimension d = getSize();
        
        // The size from the first paint, or of the latest image set, is kept and reapplied as the
        // preferred size on every later paint.
        if(initSize==null)
            initSize=d;
        else
            setPreferredSize(initSize);
        

        g.setColor(Color.GREEN);
        g.fillRect(0,0, d.width,d.height);

        if (m_bi != null)
        {
            // Source and destination rectangles are the same, so the image is drawn 1:1 from its
            // top-left corner and not scaled. In a 300x200 panel, a 400x300 image shows only its
            // top-left 300x200.
            g.drawImage(m_bi, 0, 0, d.width, d.height, 0, 0, d.width, d.height, 
                Color.GREEN, this);
        }
    }
    
/**
 *  Get the current image
 */
    public BufferedImage getBufferedImage()
    {
        return m_bi;
    }

    /**
     *  Open the named image file and stuff the bits.
     */
    public boolean openImage(File file)
    {
        try
        {
            if (file == null || !file.exists())
                return false;

            FileInputStream in = new FileInputStream(file);
            try
            {
                JPEGImageDecoder decoder = JPEGCodec.createJPEGDecoder(in);
                BufferedImage buffImage = decoder.decodeAsBufferedImage();

                setBufferedImage(buffImage);
            }
            finally
            {
                in.close();
            }
        }
        catch(FileNotFoundException fex)
        {
            return false;
        }

        catch(IOException ioe)
        {
            return false;
        }
        return true;
    }

    /**
     *  Called by the AWT when the image buffer is updated
     *
     *  @param  imb         The image being updated.
     *  @param  infoflags   The ImageObserver bit flags
     */
    public boolean imageUpdate(Image imb, int infoflags, int x, int y, int width, int height)
    {
        // Returning true tells the image producer that more updates are still wanted.
        return true;
    }

	public static String getVersion() throws Exception
	{
		return "1";
	}
}
