/*
 * Renders a challenge image in AWT whose title is either a text code or a small arithmetic
 * problem, with the problem's answer kept separately. The code is four hex digits of the clock
 * followed by random hex digits. Setters store options and regenerate the title through refresh or
 * refreshMathematical. drawImage then builds a BufferedImage from an optional picture or a plain
 * background, adds a grid or oval background effect, and draws the title either whole or character
 * by character with random colour, offset, font and style. The last rendered image is kept so
 * render and saveAs can write it as PNG, and main parses command-line flags to show, save or print
 * the result.
 */
package com.fs.dev.misc;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Random;

import javax.imageio.ImageIO;

  public class SecureImage
      extends Canvas
  {

    // --private variable---------
    // Source of the code shown in the image, so it must not be predictable
    private final static Random random = new SecureRandom();

    // Background
    private Color backgroundColor = SystemColor.info;
    // Text screen properties
    private Color textColor = Color.black;
    private Color titleColor = Color.black;
    /**
     * Last image built by drawImage(int,int,String); render and saveAs write this one, and every
     * repaint replaces it.
     */
    private BufferedImage rendImage;

    /**
     * Backing values for getWidth and getHeight, which override the Component versions; setWidth
     * and setHeight also resize the canvas to them.
     */
    private int fWidth = 150;
    private int fHeight = 150;
    private float quality = 1.0f;
    private String fTitle = null;

    private String imageFile = null;
    private Image image = null;

    private String fileName = null;

    private String fontFamily = null;
    private int fontSize = -1;
    private int fontStyle = Font.PLAIN;

    /**
     * Sum of the RANDOM_COLOR, RANDOM_LINE, RANDOM_FONT and RANDOM_STYLE flags; NORMAL (0) draws
     * the title in one piece.
     */
    private int effect = NORMAL;

    /**
     * Total title length in text mode; setLength ignores values below 4, and the first four
     * characters come from the clock.
     */
    private int length = 8;
    private String[] fontlist = {
        "Dialog", "Arial", "Courier", "Courier New",
        "Serif", "SansSerif", "Tahoma", "Times New Roman"};

    /**
     * 0 for none, BE_SQUARE (2) for a grid in one colour, 3 for a grid with a random colour per
     * line, BE_OVAL (4) for ovals in one colour, 5 for ovals in random colours.
     */
    private int backgroundEffect = 0;
    /**
     * Bounds for drawBackground: the grid count is drawn from min to max-1, and max is also the
     * number of ovals.
     */
    private int min = 5;
    private int max = 15;

    /**
     * When true the title is an arithmetic problem and mathValue holds its answer; the two
     * decimals settings give the digit count of each operand.
     */
    private boolean mathematical = false;
    private int firstDecimals = 2;
    private int secondDecimals = 2;
    private OPERATOR operator = OPERATOR.ADD;

    /**
     * Answer to the current problem, set only by refreshMathematical.
     */
    private int mathValue = 0;
    private String mathTitle = null;

    /**
     * Used only for visual jitter such as colours, offsets and fonts; the code and the operands
     * come from the SecureRandom above.
     */
    private final static Random rnd = new Random();
    public final static int NORMAL = 0;
    public final static int RANDOM_COLOR = 0x00000001;
    public final static int RANDOM_LINE = 0x00000002;
    public final static int RANDOM_FONT = 0x00000004;
    public final static int RANDOM_STYLE = 0x00000008;

    /**
     * Background effect values; adding 1 to either one picks a random colour for each line or
     * oval.
     */
    public final static int BE_SQUARE = 2;
    public final static int BE_OVAL = 4;

    public static enum OPERATOR {
ADD, SUBTRACT, MULTIPLY}

    ;

    /**
     * constructor
     */
    public SecureImage () {
      init ();
    }


    /**
     * constructor
     * @param math boolean
     */
    public SecureImage (boolean math) {
      mathematical = math;
      init ();
    }


    /**
     * constructor
     * @param width int
     * @param height int
     */
    public SecureImage (int width, int height) {
      // Width and height are stored before init so that init can resize the canvas to them.
      setWidth (width);
      setHeight (height);
      init ();
    }


    /**
     * constructor
     * @param width int
     * @param height int
     * @param length int
     */
    public SecureImage (int width, int height, int length) {
      setWidth (width);
      setHeight (height);
      // setLength runs refresh here, and init runs it again, so the final title comes from init.
      setLength (length);
      init ();
    }


    //----------------------------------------------------- public
    public static void main (String[] args)
    {
      try {

        // With -s the image is drawn and saved to this path and no window is shown; without it the
        // frame is displayed.
        String asfile = null;
        boolean showing = false;
        boolean demo = false;
        //-----------------------------------
        if (args.length > 0) {
          SecureImage aform = new SecureImage ();


          // Each option reads its value from the next argument without skipping it, so that value
          // is also tested as an option on the next pass; a missing value leaves the setting
          // unchanged.
          for (int i = 0, isz = args.length; i < isz; i++) {
            String para = args[i];
            if (para.equalsIgnoreCase ("-s")) {
              if (args.length > i + 1)
                asfile = args[i + 1];
            }
            else if (para.equalsIgnoreCase ("-f")) {
              if (args.length > i + 1)
                aform.setImageFile (args[i + 1]);
            }
            else if (para.equalsIgnoreCase ("-w")) {
              if (args.length > i + 1)
                aform.setWidth (Integer.parseInt (args[i + 1]));
            }
            else if (para.equalsIgnoreCase ("-h")) {
              if (args.length > i + 1)
                aform.setHeight (Integer.parseInt (args[i + 1]));
            }
            else if (para.equalsIgnoreCase ("-fz")) {
              if (args.length > i + 1)
                aform.setFontSize (Integer.parseInt (args[i + 1]));
            }
            else if (para.equalsIgnoreCase ("-fs")) {
              if (args.length > i + 1)
                aform.setFontStyle (Integer.parseInt (args[i + 1]));
            }
            else if (para.equalsIgnoreCase ("-ef")) {
              if (args.length > i + 1)
                aform.setEffect (Integer.parseInt (args[i + 1]));
            }
            else if (para.equalsIgnoreCase ("-be")) {
              if (args.length > i + 1)
                aform.setBackgroundEffect (Integer.parseInt (args[i + 1]));
            }
            else if (para.equalsIgnoreCase ("-len")) {
              if (args.length > i + 1)
                aform.setLength (Integer.parseInt (args[i + 1]));
            }
            else if (para.equalsIgnoreCase ("-max")) {
              if (args.length > i + 1)
                aform.setMaximum (Integer.parseInt (args[i + 1]));
            }
            else if (para.equalsIgnoreCase ("-min")) {
              if (args.length > i + 1)
                aform.setMinimum (Integer.parseInt (args[i + 1]));
            }
            else if (para.equalsIgnoreCase ("-math")) {
              aform.setMathematical (true);
              // A following argument not starting with '-' is read as a boolean, so "-math false"
              // turns the mode back off; any text other than true gives false.
              if (args.length > i + 1 && args[i + 1].charAt (0) != '-')
                aform.setMathematical (Boolean.valueOf (args[i + 1]));
            }
            else if (para.equalsIgnoreCase ("-oper")) {
              if (args.length > i + 1)
                aform.setOperator (args[i + 1]);
            }
            else if (para.equalsIgnoreCase ("-1st")) {
              if (args.length > i + 1)
                aform.setFirstDecimals (Integer.parseInt (args[i + 1]));
            }
            else if (para.equalsIgnoreCase ("-2nd")) {
              if (args.length > i + 1)
                aform.setSecondDecimals (Integer.parseInt (args[i + 1]));
            }
            else if (para.equals ("-demo"))
              demo = true;
            else if (para.equals ("-?") || para.equals ("-h")) {
              usage ();
              System.exit (0);
            }
          }


          // ------------------- Application Frame
          Frame frame = new Frame ("SecureImage");
          // The frame starts at the canvas size; the insets are added below only when the frame is
          // shown.
          frame.add ("Center", aform);
          frame.setSize (aform.getSize ());


          // ------------------- Event Attach
          frame.addWindowListener (new WindowAdapter () {
            public void windowClosing (WindowEvent e) {
              System.exit (0);
            }
          }
          );


          if (asfile == null)
            showing = true;

          if (showing) {
            // The frame is grown by its insets so the borders do not cover the image, and pack
            // then lays it out around the canvas.
            Insets insets = frame.getInsets ();
            frame.setSize (frame.getWidth () + insets.left + insets.right,
                           frame.getHeight () + insets.top + insets.bottom);
            frame.setVisible (true);
            frame.pack ();
          }

          if (demo) {
            aform.drawImage ();
          }

          // With -demo the image was already drawn above, so it is not drawn twice; saveAs writes
          // nothing unless an image has been rendered.
          if (asfile != null) {
            if (!demo) {
              aform.drawImage ();
            }
            aform.saveAs (asfile);
          }

          // In math mode this prints the problem and its answer; in text mode the right-hand side
          // is the code itself.
          System.out.println (
              aform.getMathTitle () + " = " +
              aform.getImageTitle ());
        }
        else
          usage ();
      }
      catch (Throwable exception) {
        // Any failure, such as a non-numeric option value, is printed here instead of being
        // thrown.
        exception.printStackTrace ();
      }
    }


    //----------------------------------------------------- public
    public static void usage () {
      System.out.println ("usage: " + SecureImage.class);

      // Effect values are listed numerically because -ef takes a sum of flags, e.g. 3 for random
      // colour plus random line.
      System.out.println ("\t-s \tsave-image-file ");
      System.out.println ("\t-f\timage-file");
      System.out.println ("\t-w\twidth");
      System.out.println ("\t-h\theight");
      System.out.println ("\t-fz\tfont size");
      System.out.println ("\t-fs\tfont style (PLAIN=" + Font.PLAIN +
                          ",BOLD=" + Font.BOLD + ",ITALIC=" + Font.ITALIC +
                          ")");
      System.out.println ("\t-ef\teffect (NORMAL=" + NORMAL +
                          ", RANDOM_COLOR=" + RANDOM_COLOR +
                          ", RANDOM_LINE=" + RANDOM_LINE +
                          ", RANDOM_FONT=" + RANDOM_FONT +
                          ", RANDOM_STYLE=" + RANDOM_STYLE + ")");
      System.out.println ("\t-be\tback ground effect (NORMAL=" + NORMAL +
                          ", BE_SQUARE=" + BE_SQUARE +
                          ", BE_OVAL=" + BE_OVAL + ")");
      System.out.println ("\t-len\tword length (not less than 4)");
      System.out.println ("\t-max\tmaximum number of effect");
      System.out.println ("\t-min\tminimum number of effect");
      System.out.println ("\t-math using mathematical");
      System.out.println ("\t-oper set operator sign ex. + , - and x");
      System.out.println ("\t-1st  first decimals");
      System.out.println ("\t-2nd  second decimals");
      System.out.println ("\t-demo\tdemo");
    }


    //------------------------------------------------ private
    // Handle an exception
    private void handleException (Throwable exception) {}

    // Shared initialisation of all constructors
    private void init () {
      try {
        setName ("SecureImage");

        // The component is first set to 150 by 150, then resized from fWidth and fHeight, which
        // constructors may have changed before calling init.
        setSize (150, 150);
        setBackground (SystemColor.info);
        setSize (getWidth (), getHeight ());

        // Generates the first title so a new object has something to draw.
        refresh ();

      }
      catch (Throwable exception) {
        // Failures during setup go to handleException, which does nothing, so construction
        // continues past them.
        handleException (exception);
      }
    }
    protected void drawBackground(Graphics2D g2d, int width, int height)
    {
          int min,max,xLine,yLine,dx,dy;
    // Cases fall through in pairs: 2 and 3 draw a grid, 4 and 5 draw ovals, and the odd value of
    // each pair recolours every line or oval.
    switch (getBackgroundEffect())
    {
      case BE_SQUARE:

      case BE_SQUARE + 1:

        min = getMinimum();
        max = getMaximum();
        // Clamping keeps at least one value in the range min to max-1 for the draws below; e.g.
        // min 20 and max 15 become 14 and 15, so the only possible count is 14.
        if(min<2) {min = 2;}
        if(max<2) {max = 2;}
        if(min>=max) {min = max - 1;}

        Random r = new Random();
        // Draws again until the value reaches min, so xLine and yLine lie from min to max-1; with
        // the defaults 5 and 15 that is 5 to 14.
        xLine = r.nextInt(max);
        while(xLine<min) {xLine = r.nextInt(max);}
        yLine = r.nextInt(max);
        while(yLine<min) {yLine = r.nextInt(max);}

        // The spacing is the size divided by the count; e.g. width 150 and xLine 10 give dx 15 and
        // vertical lines at 15, 30 and so on up to 135.
        dx = width/xLine;
        dy = height/yLine;
        g2d.setColor(getRandomColor());
        for (int i =dx; i < width; i+=dx)
        {
          if(getBackgroundEffect()==BE_SQUARE + 1)
          {
            g2d.setColor(getRandomColor());
          }
          g2d.drawLine(i,0,i,height);
        }
        for (int i =dy; i < height; i+=dy)
        {
         if(getBackgroundEffect()==BE_SQUARE + 1)
         {
           g2d.setColor(getRandomColor());
         }

         g2d.drawLine(0,i,width,i);
        }
        break;
      case BE_OVAL:
      case BE_OVAL + 1:
        // For ovals only max matters: it is the number of ovals drawn.
        min = getMaximum();
        max = getMaximum();
        if(min<2) {min = 2;}
        if(max<2) {max = 2;}

        // Each oval is half the image size and starts at a random point in the top-left quarter,
        // so it stays inside the image; e.g. 150 by 150 gives 75 by 75 ovals starting at 0 to 74.
        dx = width/2;
        dy = height/2;

        r = new Random();
        g2d.setColor(getRandomColor());
        for (int i =0; i < max; i++)
        {
          if(getBackgroundEffect()==BE_OVAL + 1)
          {
            g2d.setColor(getRandomColor());
          }
          g2d.drawOval(r.nextInt(dx),r.nextInt(dy),dx,dy);
        }
        break;
      case NORMAL:
      default:
        break;
    }
  }


    //-------------------------------------- protected method
    // The painting commands for the image, called by paint
    //   and repaint
    protected void drawImage (Graphics g) {
      // Called from paint; nothing is drawn for a null context.
      if (g == null)
        return;

      Dimension dimension = getSize ();
      // A new image is rendered at the canvas size on each call, which picks fresh random effects
      // and replaces rendImage.
      RenderedImage render = drawImage (dimension.width, dimension.height);
      if (render == null)
        return;

      Graphics2D g2d = (Graphics2D) g;
      g2d.drawRenderedImage (render, g2d.getTransform ());

    }


    //-------------------------------------- protected method
    protected RenderedImage drawImage (int width, int height, String fTitle) {

      // The picture is loaded once and cached in image. A file that fails to load or reports a
      // non-positive size leaves image null, so the plain background is used and loading is tried
      // again on the next call.
      if (image == null) {
        try {

          image = loadImage (getImageFile ());
          if (image != null && (image.getWidth (null) <= 0 || image.getHeight (null) <= 0))
            image = null;

        }
        catch (Exception e) {}
      }


      if (image != null) {

        // A loaded picture sets the output size, so the width and height arguments are ignored in
        // that case.
        width = image.getWidth (null);
        height = image.getHeight (null);

      }

      // TYPE_INT_RGB has no alpha channel, so every pixel is opaque.
      BufferedImage bufferedImage =
          new BufferedImage (width, height, BufferedImage.TYPE_INT_RGB);
      Graphics2D g2d = bufferedImage.createGraphics ();

      // A named family gets the set style and size, using 12 when no positive size is set. With no
      // family, a positive size alone changes the default font's size and style. An exception
      // while creating the font leaves the default font.
      if (getFontFamily () != null) {
        //-----------------------------------------------------
        try {
          int size = (getFontSize () > 0) ? getFontSize () : 12;
          Font afont = new Font (getFontFamily (), getFontStyle (), size);

          g2d.setFont (afont);
        }
        catch (Exception e) {}
      }
      else
      if (getFontSize () > 0) {
        Font f = g2d.getFont ();
        g2d.setFont (new Font (f.getFamily (), getFontStyle (), getFontSize ()));
      }

      // This base font is kept so the per-character random fonts and styles below start from it.
      Font font = g2d.getFont ();
      if (image != null) {
        g2d.drawImage (image, 0, 0, null);
      }
      else {
        // Without a picture, the background colour fills the image first.
        g2d.setColor (getBackgroundColor ());
        g2d.fillRect (0, 0, width, height);
        g2d.setColor (Color.black);
      }

      //-------------------------------------------- draw background structure
      drawBackground(g2d,width,height);
      //-------------------------------------------- draw title
      g2d.setColor (getEffectColor ());
      FontMetrics fontmetrics = g2d.getFontMetrics ();
      int cw = fontmetrics.charWidth ('A');
      int sh = fontmetrics.getAscent ();
      int ch = fontmetrics.getHeight ();
      int sw = fontmetrics.stringWidth (fTitle);

      Rectangle r = new Rectangle (0, 0, width, height);

      // The title is centred: x2 subtracts half the string width from the middle, and y2 places
      // half the ascent below the centre line. For example, 150 by 150 with string width 60 and
      // ascent 12 gives x2 45 and y2 81.
      int x2 = (r.x + (r.width / 2) - sw / 2);
      int y2 = r.y + ch;

      y2 = r.y + (r.height / 2) + (sh / 2);

      // Each case lists one sum of flags. Only the listed sums take the per-character path; any
      // other value, NORMAL included, draws the whole title in one call.
      switch (getEffect ()) {
        case RANDOM_COLOR:
        case RANDOM_LINE:
        case RANDOM_LINE + RANDOM_COLOR:
        case RANDOM_FONT:
        case RANDOM_FONT + RANDOM_COLOR:
        case RANDOM_FONT + RANDOM_LINE:
        case RANDOM_FONT + RANDOM_LINE + RANDOM_COLOR:
        case RANDOM_STYLE:
        case RANDOM_STYLE + RANDOM_COLOR:
        case RANDOM_STYLE + RANDOM_LINE:
        case RANDOM_STYLE + RANDOM_LINE + RANDOM_COLOR:
        case RANDOM_STYLE + RANDOM_FONT + RANDOM_COLOR:
        case RANDOM_STYLE + RANDOM_FONT + RANDOM_LINE:
        case RANDOM_STYLE + RANDOM_FONT + RANDOM_LINE + RANDOM_COLOR:

          // sy below is drawn from 0 to seed-1 and then shifted up by the line height, giving
          // offsets from -ch to sh/2-1; e.g. height 15 and ascent 12 give seed 21 and offsets from
          // -15 to 5.
          int seed = ch + sh / 2;

          for (int i = 0; i < fTitle.length (); i++) {
            int sy = 0;
            switch (getEffect ()) {
              case RANDOM_COLOR:
              case RANDOM_LINE + RANDOM_COLOR:
              case RANDOM_FONT + RANDOM_COLOR:
              case RANDOM_FONT + RANDOM_LINE + RANDOM_COLOR:
              case RANDOM_STYLE + RANDOM_COLOR:
              case RANDOM_STYLE + RANDOM_LINE + RANDOM_COLOR:
              case RANDOM_STYLE + RANDOM_FONT + RANDOM_COLOR:
              case RANDOM_STYLE + RANDOM_FONT + RANDOM_LINE + RANDOM_COLOR:
                g2d.setColor (getRandomColor ());
                break;
              default:
                break;
            }

            switch (getEffect ()) {
              case RANDOM_LINE:
              case RANDOM_LINE + RANDOM_COLOR:
              case RANDOM_FONT + RANDOM_LINE:
              case RANDOM_FONT + RANDOM_LINE + RANDOM_COLOR:
              case RANDOM_STYLE + RANDOM_LINE:
              case RANDOM_STYLE + RANDOM_LINE + RANDOM_COLOR:
              case RANDOM_STYLE + RANDOM_FONT + RANDOM_LINE:
              case RANDOM_STYLE + RANDOM_FONT + RANDOM_LINE + RANDOM_COLOR:
                sy = rnd.nextInt (seed) - ch;
                break;
              default:
                break;

            }

            Font f = null;
            switch (getEffect ()) {
              case RANDOM_STYLE + RANDOM_COLOR:
              case RANDOM_STYLE + RANDOM_LINE:
              case RANDOM_STYLE + RANDOM_LINE + RANDOM_COLOR:
              case RANDOM_STYLE + RANDOM_FONT + RANDOM_COLOR:
              case RANDOM_STYLE + RANDOM_FONT + RANDOM_LINE:
              case RANDOM_STYLE + RANDOM_FONT + RANDOM_LINE + RANDOM_COLOR:
                // Picks a random style from 0 to 2 on the base font's name and size; a random-font
                // effect below then keeps this style.
                f = new Font (font.getFontName (), getRandomFontStyle (),
                              font.getSize ());
                break;
            }
            switch (getEffect ()) {
              case RANDOM_FONT + RANDOM_COLOR:
              case RANDOM_FONT + RANDOM_LINE:
              case RANDOM_FONT + RANDOM_LINE + RANDOM_COLOR:
              case RANDOM_STYLE + RANDOM_FONT + RANDOM_COLOR:
              case RANDOM_STYLE + RANDOM_FONT + RANDOM_LINE:
              case RANDOM_STYLE + RANDOM_FONT + RANDOM_LINE + RANDOM_COLOR:
                // When the style was already randomised, the new family keeps that style;
                // otherwise it keeps the base font's style.
                if (f == null) {
                  f = new Font (getRandomFontName (), font.getStyle (),
                                font.getSize ());
                }
                else {
                  f = new Font (getRandomFontName (), f.getStyle (),
                                f.getSize ());
                }
                break;
            }

            if (f != null) {
              g2d.setFont (f);
            }
            // Characters advance by the width of 'A' rather than by their own width, starting 5
            // pixels left of the centred position.
            g2d.drawString ("" + fTitle.charAt (i), (x2 + (i * cw)) - 5,
                            y2 + sy);

          }
          break;
        default: // NORMAL
          g2d.drawString (fTitle, x2, y2);
          break;
      }

      g2d.dispose ();

      rendImage = bufferedImage;

      return bufferedImage;
    }


    @Override
	protected void finalize() throws Throwable
    {
      // Drops the references this object holds before Component's own finalization runs.
      backgroundColor = null;
      textColor = null;
      titleColor = null;
      rendImage = null;


      fTitle = null;

      imageFile = null;
      image = null;

      fileName = null;

      fontFamily = null;
      fontlist = null;

      operator = null;

      mathTitle = null;
      super.finalize();
    }

    protected Color getEffectColor()
	{
      Color color = getTitleColor ();
      // Random-colour combinations replace the title colour with a random one; the per-character
      // loop then recolours each character as well.
      switch (getEffect ()) {
        case RANDOM_COLOR:
        case RANDOM_LINE + RANDOM_COLOR:
        case RANDOM_FONT + RANDOM_COLOR:
        case RANDOM_FONT + RANDOM_LINE + RANDOM_COLOR:
        case RANDOM_STYLE + RANDOM_COLOR:
        case RANDOM_STYLE + RANDOM_LINE + RANDOM_COLOR:
        case RANDOM_STYLE + RANDOM_FONT + RANDOM_COLOR:
          color = getRandomColor ();
          break;
      }
      return color;
    }


    protected String getRandomFontName () {
      if (getFontList () != null && getFontList ().length > 1) {
        // The bound is one less than the list size, so the index runs from 0 to size-2; with the
        // default eight names it is 0 to 6. A null list or a list with one name falls back to
        // fontFamily.
        int idx = rnd.nextInt (getFontList ().length - 1);

        return getFontList ()[idx];
      }
      return fontFamily;
    }


    protected int getRandomFontStyle () {
      // Values 0, 1 and 2 are Font.PLAIN, Font.BOLD and Font.ITALIC.
      return rnd.nextInt (3);
    }


    //-------------------------------------- protected method
    protected void setFileName (String fileName) {
      this.fileName = fileName;
    }


    protected void setMathTitle (String title) {
      mathTitle = title;
    }


    protected void setMathValue (int value) {
      mathValue = value;
    }


    //---------------------------------------- public method
    public RenderedImage drawImage () {
      // Renders at the stored size with the current render title.
      return drawImage (getWidth (), getHeight (), getRenderTitle ());
    }


    //---------------------------------------- public method
    public RenderedImage drawImage (int width, int height) {
      return drawImage (width, height, getRenderTitle ());
    }


    //---------------------------------------- public method
    public Color getBackgroundColor () {
      return backgroundColor;
    }


    //---------------------------------------- public method
    public int getBackgroundEffect () {
      return backgroundEffect;
    }


    //---------------------------------------- public method
    public int getEffect () {
      return effect;
    }


    //---------------------------------------- public method
    public String getFileName () {
      return fileName;
    }


    //---------------------------------------- public method
    public int getFirstDecimals () {
      return firstDecimals;
    }


    //---------------------------------------- public method
    public String getFontFamily () {
      return fontFamily;
    }


    //---------------------------------------- public method
    public String[] getFontList () {
      return fontlist;
    }


    //---------------------------------------- public method
    public int getFontSize () {
      return fontSize;
    }


    //---------------------------------------- public method
    public int getFontStyle () {
      return fontStyle;
    }


    //---------------------------------------- public method
    public int getHeight () {
      return fHeight;
    }


    //---------------------------------------- public method
    public String getImageFile () {
      return imageFile;
    }


    //---------------------------------------- public method
    public String getImageTitle () {
      // In math mode the image title is the answer, while getRenderTitle gives the problem that is
      // drawn; in text mode both are the code.
      if (isMathematical ())
        return String.valueOf (getMathValue ());
      return fTitle;
    }


    //---------------------------------------- public method
    public int getLength () {
      return length;
    }


    //---------------------------------------- public method
    public String getMathTitle () {
      return mathTitle;
    }


    //---------------------------------------- public method
    public int getMathValue () {
      return mathValue;
    }


    //---------------------------------------- public method
    public int getMaximum () {
      return max;
    }


    //---------------------------------------- public method
    public int getMinimum () {
      return min;
    }


    //---------------------------------------- public method
    public OPERATOR getOperator () {
      return operator;
    }


    //---------------------------------------- public method
    public float getQuality () {
      return quality;
    }


    //---------------------------------------- public method
    public Color getRandomColor () {
      // Each channel is drawn from 0 to 254.
      return new Color (rnd.nextInt (255), rnd.nextInt (255), rnd.nextInt (255));
    }


    //---------------------------------------- public method
    public String getRenderTitle () {
      if (isMathematical ())
        return getMathTitle ();
      return fTitle;
    }


    //---------------------------------------- public method
    public int getSecondDecimals () {
      return secondDecimals;
    }


    //---------------------------------------- public method
    public Color getTextColor () {
      return textColor;
    }


    //---------------------------------------- public method
    public Color getTitleColor () {
      return titleColor;
    }


    //---------------------------------------- public method
    public int getWidth () {
      return fWidth;
    }


    //---------------------------------------- public method
    public boolean isMathematical () {
      return mathematical;
    }


    //---------------------------------------- public method
    // load this method only when this object has created
    public Image loadImage (String imagefile) throws Exception {
      if (imagefile == null)
        return null;

      setImageFile (imagefile);

      // The file name is recorded first, and the MediaTracker bound to this canvas blocks until
      // the toolkit has finished loading, so the size read afterwards is final.
      Image image = Toolkit.getDefaultToolkit ().getImage (imagefile);

      MediaTracker tracker = new MediaTracker (this);
      tracker.addImage (image, 0);
      tracker.waitForAll ();

      return image;
    }


    //----------------------------------------------------------- Paint
    // Paints the freshly rendered image onto the canvas
    @Override
	public void paint (Graphics g) {
      drawImage (g);
    }


    // Creates a new title: four hex digits of the current time
    //     followed by random hex digits, or a new math problem
    public void refresh () {

      if (isMathematical ()) {
        refreshMathematical ();
      }
      else {
        // The last four hex digits of the clock start the code; e.g. length 8 appends the first
        // four hex digits of a non-negative SecureRandom long, giving eight characters.
        String time = Long.toHexString (System.currentTimeMillis ())
            .toUpperCase ();
        time = time.substring (time.length () - 4);

        String code = "";
        // At length 4 no random part is added, so the code is just the four clock digits.
        if (getLength () > 4) {
          code = Long.toHexString (Math.abs (random.nextLong ())).toUpperCase ();
          code = code.substring (0, getLength () - 4);
        }
        setImageTitle (time + code);
      }
    }


    //---------------------------------------- public method
    public void refreshMathematical () {
      int first = getFirstDecimals ();
      int second = getSecondDecimals ();

      // Digit counts below 1 are raised to 1, so each operand runs from 0 to 10^n-1; e.g. 2 digits
      // give 0 to 99.
      if (first <= 0) first = 1;
      if (second <= 0) second = 1;

      int firstvalue = (int) Math.pow (10, first);
      int secondvalue = (int) Math.pow (10, second);

      int firstoperand = random.nextInt (firstvalue);
      int secondoperand = random.nextInt (secondvalue);


      int value = 0;
      String sign = "+";

      // Subtraction may give a negative answer; e.g. operands 37 and 58 with MULTIPLY give the
      // title "37 x 58" and the value 2146.
      switch (getOperator ()) {
        case ADD:
          sign = "+";
          value = firstoperand + secondoperand;
          break;
        case SUBTRACT:
          sign = "-";
          value = firstoperand - secondoperand;
          break;
        case MULTIPLY:
          sign = "x";
          value = firstoperand * secondoperand;
          break;
      }

      setMathTitle (firstoperand + " " + sign + " " + secondoperand);
      setMathValue (value);
    }


    //---------------------------------------- public method
    public void render (OutputStream output) throws Exception {

      if (output == null)
        return;

      // Draws first when nothing has been rendered yet, so render works straight after
      // construction.
      if (rendImage == null)
        drawImage ();

      ImageIO.write (rendImage, "png", output);
    }


    //---------------------------------------- public method
    public void saveAs (String filename) throws IOException
    {
      // Unlike render, saveAs does not draw: nothing is written unless an image has already been
      // rendered.
      if(rendImage==null)
       return;
      if(filename==null)
       return ;
      // Errors from opening or writing the file are printed, not thrown, and the message below is
      // printed after the attempt either way.
      try {
       FileOutputStream fout = new FileOutputStream(filename);
       render(fout);
       fout.close();
      } catch (Exception e) {
       e.printStackTrace();
      }
      System.out.println("saving file as : "+filename);
    }


    //---------------------------------------- public method
    public void setBackgroundColor (Color color) {
      backgroundColor = color;
    }

    public void setBackgroundEffect (int effect) {
      backgroundEffect = effect;
    }


    //---------------------------------------- public method
    public void setEffect (int effect) {
      this.effect = effect;
    }


    //---------------------------------------- public method
    public void setFirstDecimals (int decimals) {
      // Changing the digit counts or the operator regenerates the problem at once, in text mode
      // too, replacing mathTitle and mathValue.
      firstDecimals = decimals;
      refreshMathematical ();
    }


    //---------------------------------------- public method
    public void setFontFamily (String fontFamily) {
      this.fontFamily = fontFamily;
    }


    //---------------------------------------- public method
    public void setFontList (String[] fontList) {
      this.fontlist = fontList;
    }


    //---------------------------------------- public method
    public void setFontSize (int size) {
      // Only values above 0 change the drawn font size; with a family set, other values give size
      // 12.
      fontSize = size;
    }


    //---------------------------------------- public method
    public void setFontStyle (int style) {
      fontStyle = style;
    }


    //---------------------------------------- public method
    public void setHeight (int height) {
      fHeight = height;
      // The canvas is resized so that getSize, used by paint, matches the stored size.
      setSize (getWidth (), fHeight);
    }


    //---------------------------------------- public method
    public void setImageFile (String filename) {
      imageFile = filename;
    }


    //---------------------------------------- public method
    public void setImageTitle (String title) {
      fTitle = title;
    }


    //---------------------------------------- public method
    public void setLength (int length) {
      // Lengths under 4 are ignored, since the code always starts with four clock digits.
      if (length < 4)
        return;

      this.length = length;
      refresh ();
    }


    //---------------------------------------- public method
    public void setMathematical (boolean math) {
      mathematical = math;
      // refresh makes a new code or a new problem to match the chosen mode.
      refresh ();
    }


    //---------------------------------------- public method
    public void setMaximum (int max) {
      this.max = max;
    }


    //---------------------------------------- public method
    public void setMinimum (int min) {
      this.min = min;
    }


    //---------------------------------------- public method
    public void setOperator (OPERATOR operator) {
      this.operator = operator;
    }


    //---------------------------------------- public method
    public void setOperator (String operator) {
      // Accepts +, -, x in either case, or *; any other text keeps the current operator, and the
      // problem is still regenerated.
      if ("+".equals (operator))
        this.operator = OPERATOR.ADD;
      else
      if ("-".equals (operator))
        this.operator = OPERATOR.SUBTRACT;
      else
      if ("x".equalsIgnoreCase (operator))
        this.operator = OPERATOR.MULTIPLY;
      else
      if ("*".equals (operator))
        this.operator = OPERATOR.MULTIPLY;

      refreshMathematical ();
    }


    //---------------------------------------- public method
    public void setQuality (float quality) {
      this.quality = quality;
    }


    //---------------------------------------- public method
    public void setSecondDecimals (int decimals) {
      secondDecimals = decimals;
      refreshMathematical ();
    }


    //---------------------------------------- public method
    public void setTextColor (Color color) {
      textColor = color;
    }


    //---------------------------------------- public method
    public void setTitleColor (Color color) {
      titleColor = color;
    }


    //---------------------------------------- public method
    public void setWidth (int width) {
      fWidth = width;
      setSize (fWidth, getHeight ());
    }


    //---------------Overridden Method--------------------------------//

    // All painting is handled by the paint() method
    @Override
	public void update (Graphics g) {
      // Calling paint directly skips the default update, which clears the area before painting.
      paint (g);
    }


  }
