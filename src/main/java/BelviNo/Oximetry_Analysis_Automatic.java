/*
 * Finds a bright round region in an RGB image, outlines it and builds a 100-bin colour histogram
 * of the result. run calls localizeOpticDisc, which passes a duplicate through
 * Supporting_File.splitRGB and builds a three-level block-average pyramid. It matches the template
 * OxiTemplate_OD.tif from the working directory at the coarsest level and scales the match back by
 * 2, 4 and 8 to mark each level. snakuscule then evolves a two-circle contour from that point,
 * blanks inImage outside an annulus around it and overlays lines through its centre, after which
 * run passes a duplicate of inImage to bimodHistogram. State moves through instance fields: angle
 * samples in t, coordinate arrays and r, x0, y0 are written by one method and read by the next, so
 * the call order matters, while fitCircle, initializationPoint, average and distributionPlot are
 * helpers that run does not reach.
 */
package BelviNo;

import ij.IJ;
import ij.ImagePlus;
import ij.Undo;
import ij.gui.Line;
import ij.gui.NewImage;
import ij.gui.OvalRoi;
import ij.gui.Overlay;
import ij.gui.Plot;
import ij.gui.PlotWindow;
import ij.gui.Roi;
import ij.gui.ShapeRoi;
import ij.measure.Calibration;
import ij.measure.Measurements;
import ij.plugin.RoiRotator;
import ij.plugin.filter.PlugInFilter;
import ij.process.FloatProcessor;
import ij.process.FloodFiller;
import ij.process.ImageConverter;
import ij.process.ImageProcessor;
import ij.process.ImageStatistics;
import ij.text.TextWindow;

import java.awt.Color;
import java.awt.Font;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.io.File;

/**
 * As a PlugInFilter, ImageJ calls setup first and then run; run ignores the processor it is given
 * and works from the image stored by setup.
 */
public class  Oximetry_Analysis_Automatic implements PlugInFilter {
			
	/**
	 * max and min are written by initializationPoint from the processor's getMax and getMin.
	 */
	double max,min,small;
	/**
	 * Receives a new processor for each pyramid level in runMultiResCrop, so every pyramid entry
	 * is a separate image.
	 */
	FloatProcessor fp;
	float xcor,ycor;
	Calibration cal;
	ImageStatistics stats;
	/**
	 * Angle passed to RoiRotator in drawRoiQuadOne; nothing in this class assigns it after
	 * initialisation.
	 */
	private double rotation=0;
	private double width,height;
	private boolean oval;
	private boolean centered;
        /**
         * Shared result array of initializationPoint; each call overwrites and returns this same
         * array.
         */
        double[] centreCoord = new double[2];
        /**
         * Angle samples of one circle; every coordinate array sized t.length below is indexed in
         * step with it.
         */
        double[] t=new double[6284];
        /**
         * Running accumulator for the angles in t; snakuscule adds to it without resetting, so a
         * second call continues from where the first ended.
         */
        double angle=0;
        /**
         * x, y hold the inner circle scaled by √0.5 and x1, y1 the unit circle, both written by
         * xyCoordinates before any transform reads them.
         */
        double[] x=new double[t.length];
        double[] y=new double[t.length];
        double[] x1=new double[t.length];
        double[] y1=new double[t.length];
        /**
         * Xi, Yi and Xi1, Yi1 keep the unrounded positions; X, Y and X1, Y1 hold the same points
         * rounded to whole pixels.
         */
        double[] Xi=new double[t.length];
        double[] Yi=new double[t.length];
        double[] Xi1=new double[t.length];
        double[] Yi1=new double[t.length];
        double[] X= new double[t.length];
        double[] Y=new double[t.length];
        double[] X1=new double[t.length];
        double[] Y1=new double[t.length];
        /**
         * Rounded inner-circle positions written by transformToXYdisc and transformToXYcup instead
         * of X and Y.
         */
        double[] Xdi= new double[t.length];
        double[] Ydi=new double[t.length];
        double[] Xcu= new double[t.length];
        double[] Ycu=new double[t.length];
        double[] step1=new double[3];
        double[] step2=new double[3];
        double[] step3=new double[3];
        /**
         * Ring outlines filled by drawCircles at radii 50+rNew (x11, y11) and 100+2·rNew (x12,
         * y12).
         */
        double[] x11=new double[t.length];
        double[] y11=new double[t.length];
        double[] x12=new double[t.length];
        double[] y12=new double[t.length];
        double[] x13=new double[t.length];
        double[] y13=new double[t.length]; 
        /**
         * Outer radius of the evolving contour; the inner circle has radius r/√2.
         */
        double r;
        double discRad;
        double cupRad;
        double cuptoDiscRatio;
        int qx;
        int qy;
        /**
         * Final inner radius r/√2, set after the snake loop and read by drawCircles and the
         * blanking loops.
         */
        double rNew;
        /**
         * Contour centre in full-image pixels, updated each snake iteration and read by
         * transformToXY and drawRoiQuadOne.
         */
        double x0,y0;
        double Rx1,Rx2;
        double  Ry1,Ry2;
        double[] Xo= new double[t.length];
        double[] Yo=new double[t.length];
        double[] Xc= new double[t.length];
        double[] Yc=new double[t.length];
        double[] dradius=new double[1700];
        double[] dex0= new double[1700];
        double[] dey0=new double[1700];
        private String version="1.0";
        /**
         * Number of pyramid levels; static and reset to 3 by localizeOpticDisc.
         */
        static int order=3;
        /**
         * localizeOpticDisc sets this to false, so the per-level log in runMultiResCrop stays off
         * on the run path.
         */
        public static boolean debug = IJ.debugMode;
        /**
         * Index 0 holds 2×2 block averages (half size), 1 holds 4×4 (quarter), 2 holds 8×8
         * (eighth).
         */
        private FloatProcessor[] pyramid;
    	ImagePlus inImage; 
			 ImagePlus imp;
			 ImagePlus inImge; 
			 ImagePlus inImg; 
			 ImagePlus iNew;
			 ImagePlus image1; 
			 ImagePlus image2; 
			 ImagePlus image3; 
			 ImagePlus toCrop; 
			 ImagePlus maskImage; 
			 ImagePlus maskImge;
			 ImagePlus Cropped_Image; 
			 ImagePlus cupImage; 
			 ImagePlus iNew1;
			 ImagePlus crop_New; 
			 ImagePlus cropImg; 
			 ImagePlus Image_Crop;
             private ImagePlus detDisc;

			/**
			 * Returns DOES_RGB so the filter only accepts RGB images; a null image raises an error
			 * dialog but the field is still assigned.
			 */
			public int setup(String args, ImagePlus inImage){	
				if(inImage==null)
					IJ.error(" NO IMAGE OPEN !!");

				this.inImage=inImage;
						
				return DOES_RGB;
			}
			
			public void run(ImageProcessor ip){
            ImagePlus detectDisc = localizeOpticDisc(); 
            // The returned object is inImage itself, so the duplicate gives bimodHistogram a copy
            // that already has the blanking applied.
            ImagePlus detDisc = detectDisc.duplicate();
            if (detDisc == null)
                IJ.error("Need input image !! ");
            else{
            	// cal is read by bimodHistogram to label histogram rows.
            	cal = detDisc.getCalibration();
            	stats = detDisc.getStatistics();
            	this.detDisc=detDisc;  

            bimodHistogram(detDisc);
            }
			}
			
			public ImagePlus localizeOpticDisc(){

				// Resets the static order and debug, so settings from an earlier run or another
				// caller do not carry over.
				order=3;
	        	showimg=true;
	            debug = false;
		        // The pyramid array must exist before runMultiResCrop stores levels into it.
		        this.pyramid =new FloatProcessor[this.order];
		        inImge=inImage.duplicate();
				// Duplicated before runMultiResCrop draws on inImage, so toCrop keeps the unmarked
				// pixels.
				toCrop=inImage.duplicate();
			    Supporting_File rChannel = new Supporting_File();
	            // Only the processor of splitRGB's result feeds the pyramid; inImage itself is
	            // used later for drawing and the snake.
	            inImg =rChannel.splitRGB(inImge);	// split
	            ImageProcessor I = inImg.getProcessor();
	            
	            ImagePlus OxiImg=runMultiResCrop(I);
	            outimg=OxiImg;
			   return OxiImg;
			}

	        public ImagePlus getResult() {
	            return outimg;
	        }

	        public FloatProcessor getLevel(int i) {
	            return this.pyramid[i];
	        }

	        private ImagePlus outimg = null;
	        static public boolean showimg = true;

			public ImagePlus runMultiResCrop(ImageProcessor ip){

		        // Summed-area table, so every block average below costs four lookups regardless of
		        // block size.
		        FloatProcessor integral = imageIntegral(ip);
		        
		        int c=1;
		        int width = ip.getWidth();
		        int height = ip.getHeight();
		        int cwidth = width;
		        int cheight = height;
		        // Half the shorter side caps the block size.
		        int wh = Math.min(width, height) >> 1;
		        //grid step size of each average
		        Rectangle rect = new Rectangle(0, 0, 1, 1);
		        int cnt = 1;
		        int[][] offsets = new int[2][this.order+1];
		        // Each pass doubles the block size c and halves the level size. For a 1600×1200
		        // image, levels are 800×600 (c=2), 400×300 (c=4) and 200×150 (c=8). A third level
		        // needs c=4 < wh at the check, so the shorter side must be at least 10.
		        while (c < wh && cnt <= this.order){
		            c <<= 1;
		            rect.width = c;
		            rect.height = c;
		            cwidth >>= 1;
		            cheight >>= 1;
		            offsets[0][cnt] = cwidth;
		            offsets[1][cnt] = cheight;
		            if (debug)
		                IJ.log(""+c+" width  "+cwidth+" height "+cheight);

		            this.fp = new FloatProcessor(cwidth, cheight);
		            int rx = 0;
		            // Blocks tile from the top-left corner; right and bottom remainders narrower
		            // than c are dropped, which matches the floor division in cwidth and cheight.
		            for (int left = 0; left <= width - c; left += c) {
		                int ry = 0;
		                for (int top = 0; top <= height - c; top += c) {
		                    try {
		                        rect.x = left;
		                        rect.y = top;
		                        float value = avg(integral, rect);
		                        this.fp.setf(rx, ry, value);
		                    }
		                    catch (Exception e) {
		                        IJ.log(rect+" ic: "+ry+" ri: "+rx+" level: "+c);
		                        e.printStackTrace();
		                    }
		                    ry++;
		                }
		                rx++;
		            }
		            this.pyramid[cnt-1] = this.fp;

		            cnt++;
		        }
		        cnt--; // decrease from last processing
		      // The coarsest level (8×8 blocks) is the one matched against the template.
		      image1= new ImagePlus("level 3", this.pyramid[2]);
		      ImageConverter iConv1 = new ImageConverter(image1);
		    iConv1.convertToRGB();
	         ImageProcessor ip1=image1.getProcessor();
		    String absolute="";
		    try 
		    {
		        // An empty path resolves against the working directory, so the template must sit
		        // there.
		        File f = new File("");

		        absolute = f.getAbsolutePath();

		        System.out.println("Original path: " + f.getPath());
		        System.out.println("Absolute path: " + absolute);
		    } 
		    catch (Exception e) 
		    {
		        System.err.println(e.getMessage());
		    }
	    ImagePlus inImg1 =new ImagePlus(absolute+"/OxiTemplate_OD.tif");
	     ImageProcessor ip2=inImg1.getProcessor();
	     // Both images become row-major float arrays, the layout correlate unpacks.
	     FloatProcessor fp1=ip1.convertToFloatProcessor();
	     float[] org=(float[])fp1.getPixels();
	     
	     
	      FloatProcessor fp2=ip2.convertToFloatProcessor();
	      float[] temp=(float[])fp2.getPixels();
	     int levelHeight=ip1.getHeight();
	     int levelWidth=ip1.getWidth();
	     int m=ip2.getHeight();
	      int n=ip2.getWidth();
	      
	      // Arguments are source rows, source columns, template rows, template columns.
	      float[] res=correlate(org,temp,levelHeight,levelWidth,m,n);
	      float max=res[0];
	      // res[2] is the best column, hence x; res[1] is the best row, hence y.
	      int maxx=(int) res[2];
	      int maxy=(int) res[1];
	     
	     IJ.log("The maximum correlation value is "+max);
	  // Draw a cross centred on the matched template.
	      ip1.setColor(Color.GREEN);
	       // Centre of the matched template window at the coarsest level.
	       int qx=maxx+n/2;
	       int qy=maxy+m/2;
	       // Three adjacent lines per arm give a cross 3 pixels thick with arms reaching 25 pixels
	       // from the centre.
	       ip1.drawLine((qx-25), (qy-1),(qx+25),(qy-1));
	       ip1.drawLine((qx-25), qy,(qx+25),qy);
	       ip1.drawLine((qx-25), (qy+1),(qx+25),(qy+1));
	       ip1.drawLine((qx-1), (qy-25),(qx-1),(qy+25));
	       ip1.drawLine((qx), (qy-25),(qx),(qy+25));
	       ip1.drawLine((qx+1), (qy-25),(qx+1),(qy+25));
	        image1.updateAndDraw();
	      image2= new ImagePlus("level 2 ", this.pyramid[1]);
		   ImageConverter iConv2 = new ImageConverter(image2);
		    iConv2.convertToRGB();
		     ImageProcessor ip3=image2.getProcessor();
		     ip3.setColor(Color.GREEN);
		    		       // Level 2 has twice the resolution of level 3, so coordinates double: a
		    		       // centre at (110, 60) becomes (220, 120).
		    		       qx=(maxx+n/2)*2;
		    		       qy=(maxy+m/2)*2;
		    		       ip3.drawLine((qx-25), (qy-1),(qx+25),(qy-1));
		    		       ip3.drawLine((qx-25), qy,(qx+25),qy);
		    		       ip3.drawLine((qx-25), (qy+1),(qx+25),(qy+1));
		    		       ip3.drawLine((qx-1), (qy-25),(qx-1),(qy+25));
		    		       ip3.drawLine((qx), (qy-25),(qx),(qy+25));
		    		       ip3.drawLine((qx+1), (qy-25),(qx+1),(qy+25));   
		    		       image2.updateAndDraw();
		    		       
	      System.out.println(step2[0]+"");
	      System.out.println(step2[1]+"");
	      System.out.println(step2[2]+"");
		    		       image3= new ImagePlus("level 1 ", this.pyramid[0]);
		    				   ImageConverter iConv3 = new ImageConverter(image3);
		    				    iConv3.convertToRGB();
		    				     ImageProcessor ip4=image3.getProcessor();
		    				     ip4.setColor(Color.GREEN);
		    				      qx=(maxx+n/2)*4;
		    				       qy=(maxy+m/2)*4;
		    				       ip4.drawLine((qx-25), (qy-1),(qx+25),(qy-1));
		    				       ip4.drawLine((qx-25), qy,(qx+25),qy);
		    				       ip4.drawLine((qx-25), (qy+1),(qx+25),(qy+1));
		    				       ip4.drawLine((qx-1), (qy-25),(qx-1),(qy+25));
		    				       ip4.drawLine((qx), (qy-25),(qx),(qy+25));
		    				       ip4.drawLine((qx+1), (qy-25),(qx+1),(qy+25));
		    				       
		    				       image3.updateAndDraw();
		   	      System.out.println(step3[0]+"");
		   	      System.out.println(step3[1]+"");
		   	      System.out.println(step3[2]+"");
      // ip5 is inImage's own processor, so the full-resolution cross is drawn into its pixels.
      ImageProcessor ip5=inImage.getProcessor();
		    				     ImageProcessor ip6=toCrop.getProcessor();
		    				     ip5.setColor(Color.GREEN);
		    				      // Level 3 pixels cover 8×8 full-resolution pixels, so
		    				      // multiplying by 8 maps the centre back: (110, 60) becomes (880,
		    				      // 480).
		    				      qx=(maxx+n/2)*8;
		    				      
		    				       qy=(maxy+m/2)*8;
		    				       ip5.drawLine((qx-25), (qy-1),(qx+25),(qy-1));
		    				       ip5.drawLine((qx-25), qy,(qx+25),qy);
		    				       ip5.drawLine((qx-25), (qy+1),(qx+25),(qy+1));
		    				       ip5.drawLine((qx-1), (qy-25),(qx-1),(qy+25));
		    				       ip5.drawLine((qx), (qy-25),(qx),(qy+25));
		    				       ip5.drawLine((qx+1), (qy-25),(qx+1),(qy+25));
                                       System.out.println(qx+"");
                                       System.out.println(qy+"");

	      inImage.updateAndDraw();
	      // The snake starts at the matched centre with outer radius 150 and reads inImage, which
	      // now includes the green cross.
	      snakuscule(inImage, 150,qx,qy);
      
		return inImage;
	    }
					    
			/**
			 * Normalised cross-correlation of a template over every offset of an image, both given
			 * as flat row-major arrays. Returns {best score, best row, best column}. If the
			 * template is not smaller than the image in both directions, the loops do not run and
			 * the result is {0, 0, 0}.
			 */
			public static float[] correlate(float[] pixels,float[] kernel,int p,int q,int r,int s){
				
			
			float max = 0;	
			float bestRow = 0;
		    float bestColumn = 0;
		    float[] result= new float[3];
	  	    
		    int f = 0;
		    float[][] source=new float[p][q];
		    for(int i=0;i<p;i++){
		    	for(int j=0;j<q;j++){
		    		source[i][j]=pixels[f];
		    		f++;
		    	}
		    }
		    // compute sum of templateSquare and sourceSquare
			 float sum2 = 0;
			// The template's sum of squares is the same for every offset, so it is computed once.
			for (int w = 0; w < r*s; w++){
			    sum2 += kernel[w] * kernel[w];
			 }
				
			
			// Offsets stop one short of the last position where the template still fits.
			for (int i = 0; i < p-r; i++){
				for (int j = 0; j < q-s; j++){
							
					float sum = 0;
					float sum1 =0;
					int k = 0;
					float t = 0;
					// The window is copied in the same row-major order as the kernel so that
					// indices pair up.
					float[] temp=new float[r*s];
				    for(int u=0;u<r;u++){
				    	for(int v=0;v<s;v++){
				    		temp[k]=source[i+u][j+v];
				    		k++;
				    	}
				    }
					for (int z = 0; z < r*s; z++){		
								sum += kernel[z]*temp[z];
								sum1 += temp[z]*temp[z];
							  }
					
					// here temp is sourcePixelReduced variable which is subset of sourcePixels 
					// sum will go on increasing for bright pixels hence this ensures to get right 
					//maximum as it considers sumTemplate and sumsource individually and divide 
					// them by root of sum of template and source squares respectively.
	
					t = sum/(float)(Math.sqrt(sum2) * Math.sqrt(sum1));
					// Seeds max with the score at offset (0,0), whose position is already held in
					// bestRow and bestColumn. An all-black window scores 0/0 = NaN, which no score
					// could beat, so it leaves the seed at 0.
					if (i==0 && j==0 && !Float.isNaN(t)){
						max = t;
					}
					// The score is the cosine between window and template, so it is 1 when the
					// window is a positive multiple of the template and lies in [0, 1] for
					// non-negative pixels. Strict > keeps the earliest row-major offset on ties.
					if (t > max){
						max = t;
						bestRow = i;
						bestColumn = j;
					}
				}
			}
			
			result[0]=max;
			result[1]=bestRow;
			result[2]=bestColumn;
			return(result);
			
	}
			
			  /**
			   * Mean over rect, using the integral image's extra row and column. For rect
			   * (2,3,4,4) it combines S(2,3)+S(6,7)−S(6,3)−S(2,7), which is the pixel sum of
			   * columns 2–5 and rows 3–6, then divides by 16.
			   */
			  public float avg(FloatProcessor integral, Rectangle rect) {
		            float sum = integral.getf(rect.x, rect.y)
		                        + integral.getf(rect.x + rect.width, rect.y + rect.height)
		                        - integral.getf(rect.x + rect.width, rect.y)
		                        - integral.getf(rect.x, rect.y + rect.height);
		            return sum / (rect.width * rect.height);
		        }

		/**
		 * Builds a (width+1)×(height+1) table where S(x,y) is the sum of all pixels left of x and
		 * above y; row 0 and column 0 stay 0.
		 */
		private FloatProcessor imageIntegral(ImageProcessor ip) {
	         int width = ip.getWidth();
	         int height = ip.getHeight();
	         FloatProcessor sum = new FloatProcessor(width + 1, height + 1);
	         for (int y = 1; y < height + 1; y++) {
	            for (int x = 1; x < width + 1; x++) {
	               // Inclusion–exclusion: left neighbour plus upper neighbour double-counts the
	               // upper-left block, so it is subtracted once.
	               float value = ip.getf(x - 1, y - 1)
	                       + sum.getf(x - 1, y)
	                       + sum.getf(x, y - 1)
	                       - sum.getf(x - 1, y - 1);
	               sum.setf(x, y, value);
	            }
	         }
	         return sum;
	      }

            /**
             * Moves a contour of two concentric circles (radius r and r/√2) to minimise the
             * outer-disc intensity sum minus twice the inner-disc sum, which rewards a bright
             * inner disc. Afterwards it blanks inImage outside an annulus around the result, makes
             * four quadrant copies and overlays lines through the centre.
             */
            public void snakuscule(ImagePlus inImage,  double rad, double xc, double yc){

                        r=rad;
                        x0=xc;
                        y0=yc;

                        ImageProcessor ip = inImage.getProcessor();
                        int w=ip.getWidth();
                        int h=ip.getHeight();

                        /**Converting into Gray Scale**/
                          ImagePlus inImge=inImage.duplicate();
                          ImageConverter ic = new ImageConverter(inImge);
                          ic.convertToGray8();

                        // To convert into Floats
                        ImageProcessor I = ip.convertToFloatProcessor();

                        // Function to normalize the image
                        normalizeImage(w,h,I);

                                    // A second division means the net scale is 1/65025: a pixel of
                                    // 255 ends at about 0.0039.
                                    normalizeImage(w,h,I);

                        // Parametrization of one complete circle
                        for(int i=0;i<t.length;i++){
                                // The angles build up in the field angle, which is not reset
                                // here. On a first call they run from 2π/6284 to 2π in steps of
                                // about 0.001 rad, and the last sample closes the circle.
                                t[i]=angle=angle+2*Math.PI/t.length;
                }
                        // Fills the unit shapes once; the loop only rescales and shifts them with
                        // transformToXY.
                        xyCoordinates(t);
                //Transform - XY
                transformToXY();
                //Energy_new
                double Energy_new = 0;
                // To compute initial step size
                double step = -500;
                //defining step signs for loop breaking conditions
                double sign1,sign2 = 0;
                // Counts consecutive reversals of the energy trend; it drives the early exit.
                double sign_count = 0;

                loopBreak:
                for(int iter = 0;iter<100;iter++){
                        // Energy_new is 0 before the first pass, so the first difference compares
                        // against 0.
                        double Energy_old=Energy_new;

                        //Transform - XY
                        transformToXY();

                        //retain circle for Template circle
                        ImagePlus IPI1 = NewImage.createByteImage("" , w,h,1,NewImage.FILL_BLACK);
                        // Filled mask of the outer circle; 0 outside, and the 255 fill becomes 1
                        // after normalisation.
                        ImageProcessor I1 = IPI1.getProcessor();
                        I1.setValue(255);
                        retainCircle(I1 , X1 , Y1 , x0 , y0);
                        //Normalize inside circle - Template
                        normalizeImage(w,h,I1);

                        //retain circle for Evolving circle - q
                        ImagePlus IPI2 = NewImage.createByteImage(""	,	w,h,1,NewImage.FILL_BLACK);
                        // Filled mask of the inner circle of radius r/√2.
                        ImageProcessor I2 = IPI2.getProcessor();
                        I2.setValue(255);
                        retainCircle(I2 , X , Y , x0 , y0);
                        //Normalize insiderCircle - Evolving
                        normalizeImage(w,h,I2);

                        /**Calculating Energy**/
                        double Ed = computeEnergy(w,h,I,I1,I2);

                        /**Calculating Derivative dr**/
                        //part - 1
                        double dr1 = (-3/(Math.PI*Math.pow(r, 3))*Ed);

                        //part - 2
                        double sumDr = sumDerivedr(I,X1,Y1,X,Y);
                        // Each of the t.length samples contributes with weight 4/t.length in the
                        // boundary sums.
                        double R = 4.0/(t.length);
                        double dr2 = (R*sumDr)/r;

                        // Summing for derivative dr
                        double dr= dr1+dr2;

                        //**Derivatives for x0,y0**/
                        double sumD1 = sumDerivedx0(t,I,X1,Y1,X,Y);
                        double sumD2 = sumDerivedy0(t,I,X1,Y1,X,Y);
                        // Centre derivatives from samples on both circles weighted by cos t and
                        // sin t.
                        double dx0 = (R/Math.pow(r, 2))*sumD1;
                        double dy0 = (R/Math.pow(r, 2))*sumD2;

                        /**UPDATED Equation**/

                        //calculation of Step size - Matrix B
                        step = -(1)/(Math.abs(dr)+Math.max(Math.abs(dx0), Math.abs(dy0)));
                        // Dividing by r² makes energies comparable as the radius changes.
                        Energy_new=Ed/Math.pow(r, 2);
                        // sign1 keeps the previous change's sign and sign2 the current one; a
                        // product of −1 means the energy turned around.
                        sign1=sign2;
                        double E = Energy_new-Energy_old;
                        sign2 = Math.signum(E);

                        if(sign1*sign2==-1)
                                sign_count++;
                else
                        sign_count=0;
                // calculating update values
                r = r+ step*dr;
                // step = −1/(|dr|+max(|dx0|,|dy0|)), so each update moves against its derivative
                // by at most one pixel. Example: dr=0.3, dx0=0.1, dy0=−0.2 give step=−2, so r
                // drops 0.6, x0 drops 0.2 and y0 rises 0.4. If all three derivatives are 0, step
                // is −Infinity and the products become NaN.
                x0 = x0+ step*dx0;
                y0 = y0+ step*dy0;

                //Display evolution
                Overlay overlay = new Overlay();
                GeneralPath path = new GeneralPath();
                // Draws the inner circle (X, Y), not the outer one.
                for(int i=0; i<X.length-1; i++){
                        path.moveTo(X[i],Y[i]);
                        path.lineTo(X[i+1], Y[i+1]);
                }
                // Joins the last sample back to the first to close the outline.
                path.moveTo(X[X.length-1], Y[X.length-1]);
                path.lineTo(X[0], Y[0]);


                Roi sh = new ShapeRoi(path);
                overlay.add(sh);
                sh.setStrokeColor(Color.WHITE);
                sh.setStrokeWidth(2);

                // A fresh overlay replaces the previous one each iteration, so only the current
                // contour is shown.
                inImage.setOverlay(overlay);
                inImage.updateAndDraw();

                // Stops after 50 consecutive energy reversals; otherwise the loop ends after 100
                // iterations.
                if(sign_count==50)
                        break loopBreak;

        }

        // Radius of the inner circle, the size reported and used for the rings.
        rNew= r/Math.sqrt(2);
        
        System.out.println("center_X : "+x0);
        System.out.println("center_Y : "+y0);
        System.out.println("radius : "+rNew);
        
        // drawCircles builds its rings from the field rNew; the r argument does not affect them.
        drawCircles(t, x0, y0, r);
        Overlay overlay = new Overlay();
        GeneralPath path1 = new GeneralPath();
        GeneralPath path2 = new GeneralPath(); 


        // These paths have no segment from the last sample back to the first.
        for(int i=0; i<X.length-1; i++){
                    path1.moveTo(x11[i],y11[i]);
                    path1.lineTo(x11[i+1], y11[i+1]);
                    path2.moveTo(x12[i],y12[i]);
                    path2.lineTo(x12[i+1], y12[i+1]);
            }
            Roi sh2 = new ShapeRoi(path1);
                overlay.add(sh2);
                sh2.setStrokeColor(Color.WHITE);
                sh2.setStrokeWidth(2);

                    Roi sh3 = new ShapeRoi(path2);
                    overlay.add(sh3);
                    sh3.setStrokeColor(Color.WHITE);
                    sh3.setStrokeWidth(2);

            // drawRoiQuadOne later sets its own overlay, which replaces these rings.
            inImage.setOverlay(overlay);
            inImage.updateAndDraw();

            // Blank out the inner disc and everything beyond the outer ring
            for(int i=0; i<ip.getWidth();i++){
                    for(int j=0; j<ip.getHeight();j++){
                            // Example: rNew=100 blanks every pixel within 150 of the centre; the
                            // next loop blanks from 300 outward, leaving only the ring between.
                            if((i-x0)*(i-x0)+(j-y0)*(j-y0)<=(50+rNew)*(50+rNew)){
                                    ip.putPixelValue(i, j, 0);
                            }
                    }
            }

            for(int i=0; i<ip.getWidth();i++){
                    for(int j=0; j<ip.getHeight();j++){
                            if((i-x0)*(i-x0)+(j-y0)*(j-y0)>=(100+2*rNew)*(100+2*rNew)){
                                    ip.putPixelValue(i, j, 0);
                            }
                    }
            }

            // Copies are taken after blanking, so each starts with the annulus only.
            ImageProcessor ip1 =ip.duplicate();
            ImageProcessor ip2 = ip.duplicate();
            ImageProcessor ip3 = ip.duplicate();
            ImageProcessor ip4 = ip.duplicate();
            ImagePlus Disc = new ImagePlus("First", ip1);

            // Keep one quadrant per copy
            for(int i=0; i<ip.getWidth();i++){
                    for(int j=0; j<ip.getHeight();j++){
                            // ip1 keeps i > x0 and j < y0, the upper-right quadrant in image
                            // coordinates. Comparisons are strict, so pixels exactly on column x0
                            // or row y0 survive in every copy.
                            if((i<x0&j>y0)|(i<x0&j<y0)|(i>x0&j>y0)){
                                    ip1.putPixelValue(i, j, 0);
                            }
                    }
            }

            for(int i=0; i<ip.getWidth();i++){
                    for(int j=0; j<ip.getHeight();j++){
                            // ip2 keeps i < x0 and j < y0, the upper-left quadrant.
                            if((i<x0&j>y0)|(i>x0&j<y0)|(i>x0&j>y0)){
                                    ip2.putPixelValue(i, j, 0);
                            }
                    }
            }

            for(int i=0; i<ip.getWidth();i++){
                    for(int j=0; j<ip.getHeight();j++){
                            // ip3 keeps i < x0 and j > y0, the lower-left quadrant.
                            if((i<x0&j<y0)|(i>x0&j<y0)|(i>x0&j>y0)){
                                    ip3.putPixelValue(i, j, 0);
                            }
                    }
            }

            for(int i=0; i<ip.getWidth();i++){
                    for(int j=0; j<ip.getHeight();j++){
                            // ip4 keeps i > x0 and j > y0, the lower-right quadrant.
                            if((i<x0&j<y0)|(i>x0&j<y0)|(i<x0&j>y0)){
                                    ip4.putPixelValue(i, j, 0);
                            }
                    }
            }

            
    		drawRoiQuadOne(x0,y0);
                }



        /**
         * Divides every pixel by 255 in place through getPixelValue and putPixelValue, so the
         * processor type decides how the result is stored.
         */
        public void normalizeImage(int w, int h, ImageProcessor I){

                //Normalize Image
                for(int k1=0;k1<w;k1++){
                        for(int k2 = 0;k2<h;k2++){
                                double pix = I.getPixelValue(k1,k2)/255;
                                I.putPixelValue(k1,k2, pix);
                        }
                }
        }

	    /**
	     * Sum over samples of the outer-circle pixel minus the inner-circle pixel; coordinates are
	     * truncated to int.
	     */
	    public double sumDerivedr(ImageProcessor ip,double[] x1,double[] y1,double[] x,double[] y){
	    	double sum=0;
	    	for(int i=0; i<x.length;i++){
	    		sum= sum+(ip.getPixelValue((int) x1[i], (int) y1[i])- ip.getPixelValue((int) x[i],(int) y[i]));
	    	}
	    	return sum;

	    }

	    /**
	     * Sum of (√2·outer − 2·inner)·cos t over the samples, the x component of the centre
	     * gradient.
	     */
	    public double sumDerivedx0(double[] t,ImageProcessor ip,double[] x1,double[] y1,double[] x,double[] y){
	    	double sum1=0;
	    	for(int i=0;i<t.length;i++){
	    		sum1=sum1+Math.sqrt(2) *ip.getPixelValue((int) x1[i], (int) y1[i])*Math.cos(t[i])
	    			-2 *ip.getPixelValue((int) x[i], (int) y[i])*Math.cos(t[i]);
	    	}
	    	return sum1;

	    }

	    /**
	     * Same as sumDerivedx0 with sin t, the y component.
	     */
	    public double sumDerivedy0(double[] t,ImageProcessor ip,double[] x1,double[] y1,double[] x,double[] y){
	    	double sum2=0;
	    	for(int i=0;i<t.length;i++){
	    		sum2=sum2+Math.sqrt(2) *ip.getPixelValue((int) x1[i], (int) y1[i])*Math.sin(t[i])
	    			-2 *ip.getPixelValue((int) x[i], (int) y[i])*Math.sin(t[i]);
	    	}
	    	return sum2;

	    }

	    public double computeEnergy(int w,int h,ImageProcessor I,ImageProcessor I1,ImageProcessor I2){
	    	double energyCircle=0;
	    	for(int k1=0;k1<w;k1++){
				for(int k2 = 0;k2<h;k2++){
					energyCircle=energyCircle+I.getPixelValue(k1, k2)*I1.getPixelValue(k1, k2)
					- 2*(I.getPixelValue(k1, k2)*	I2.getPixelValue(k1, k2));
				}
			}
	    	return energyCircle;
	    }

	    /**
	     * Draws the outline with value 1, then flood-fills from (xc, yc) with the processor's
	     * current value, which callers set to 255 first. The centre must lie inside the outline,
	     * or the fill spreads over the background instead.
	     */
	    public void retainCircle(ImageProcessor mask,double[] x,double[] y ,double xc , double yc){

	    	// Differing lengths end the whole Java process; every call in this class passes arrays
	    	// sized t.length.
	    	if (x.length != y.length){
	    		IJ.error("Number of x and y coordinates must match");
	    		System.exit(-1);
	    	}
	    	for (int i = 0 ; i < x.length; i++){
	    		mask.putPixelValue((int)x[i], (int)y[i], 1);
	    	}
	    	FloodFiller FF = new FloodFiller(mask);
	    	FF.fill((int)xc, (int)yc);
	    }

	    /**
	     * Inner circle at √0.5 (radius r/√2 once scaled) and outer unit circle, sampled at the
	     * same angles.
	     */
	    public void xyCoordinates(double[] t){
	    	for(int i=0;i<t.length;i++){
	    		x[i]=(Math.sqrt(0.5)*Math.cos(t[i]));
				y[i]=(Math.sqrt(0.5)*Math.sin(t[i]));
				x1[i]=Math.cos(t[i]);
				y1[i]=Math.sin(t[i]);
	    	}
	    }

            /**
             * Scales the unit shapes by r, shifts them to (x0,y0) and rounds. Example: r=150,
             * x0=880 at angle near 0 puts the inner point at 880+106.07, rounded to 986, and the
             * outer point at 1030.
             */
            public void transformToXY(){
	    	for(int u=0;u<y1.length;u++){
			Xi[u]=(r*x[u]+x0);
			X[u]=Math.round(Xi[u]);
			Yi[u]=(r*y[u]+y0);
			Y[u]=Math.round(Yi[u]);
			Xi1[u]=(r*x1[u]+x0);
			X1[u]=Math.round(Xi1[u]);
			Yi1[u]=(r*y1[u]+y0);
			Y1[u]=Math.round(Yi1[u]);
	    	}
	    }
            
            /**
             * Rewrites only the outer unit circle, leaving x and y as they were.
             */
            public void xyCupCoordinates(double[] t){
	    	for(int i=0;i<t.length;i++){
                    		x1[i]=Math.cos(t[i]);
				y1[i]=Math.sin(t[i]);
	    	}
	    }

            /**
             * Outer-circle counterpart of transformToXY; the inner arrays are left untouched.
             */
            public void transformToCupXY(){
	    	for(int u=0;u<y1.length;u++){
			Xi1[u]=(r*x1[u]+x0);
			X1[u]=Math.round(Xi1[u]);
			Yi1[u]=(r*y1[u]+y0);
			Y1[u]=Math.round(Yi1[u]);
	    	}
	    }

            /**
             * Replaces the selection with a circle. An area selection becomes an oval of equal
             * pixel area centred on its centroid; a line or point selection with at least 3
             * vertices is fitted by an algebraic least-squares circle.
             */
            public void fitCircle(ImagePlus imp) {

            Roi roi = imp.getRoi();
		if (roi==null)
				  {noRoi("Fit Circle"); return;}
		if (roi.isArea()) {
				Undo.setup(Undo.ROI, imp);
				ImageProcessor ip = imp.getProcessor();
				ip.setRoi(roi);
				ImageStatistics stats = ImageStatistics.getStatistics(ip, Measurements.AREA+Measurements.CENTROID, null);
				// Radius of a circle with the same area: 314 pixels give r≈10, so d=20.
				double r = Math.sqrt(stats.pixelCount/Math.PI);
				imp.deleteRoi();
				int d = (int)Math.round(2.0*r);
				Roi Roi2 = new OvalRoi((int)Math.round(stats.xCentroid-r), (int)Math.round(stats.yCentroid-r), d, d);
			   transferProperties(roi, Roi2);
			   imp.setRoi(Roi2);
			   return;
		}

		Polygon poly = roi.getPolygon();
                        int n = poly.npoints;
                          int[] x = poly.xpoints;
                          int[] y = poly.ypoints;

		if (n<3) {
			IJ.error("Fit Circle", "At least 3 points are required to fit a circle.");
			return;
		}
		// Points are centred on their mean before the moments are taken, and the mean is added
		// back at the end.
		double sumx=0, sumy=0;
		for (int i=0; i<n; i++) {
   			sumx+=poly.xpoints[i];sumy+=poly.ypoints[i];
                        }
		double meanx = sumx/n;
		double meany = sumy/n;
		double[] X = new double[n];
                           double[] Y = new double[n];
		double Mxx=0, Myy=0, Mxy=0, Mxz=0, Myz=0, Mzz=0;
		for (int i=0; i<n; i++) {
			X[i] = x[i]-meanx;
			Y[i] = y[i]-meany;
			double Zi = X[i]*X[i]+Y[i]*Y[i];
			Mxy += X[i]*Y[i];
			Mxx += X[i]*X[i];

			Myy += Y[i]*Y[i];
			Mxz += X[i]*Zi;
			Myz += Y[i]*Zi;
			Mzz += Zi*Zi;
		}
		Mxx /= n;
		Myy /= n;

		Mxy /= n;
		Mxz /= n;
		Myz /= n;
		Mzz /= n;
		double Mz = Mxx+Myy;

		double Cov_xy = Mxx*Myy - Mxy*Mxy;
		double Mxz2 = Mxz*Mxz;
		double Myz2 = Myz*Myz;
		// Coefficients of the polynomial A0 + A1·x + A2·x² + 4x⁴, whose root x feeds the centre
		// and radius formulas.
		double A2 = 4*Cov_xy - 3*Mz*Mz - Mzz;
		double A1 = Mzz*Mz + 4*Cov_xy*Mz - Mxz2 - Myz2 - Mz*Mz*Mz;
		double A0 = Mxz2*Myy + Myz2*Mxx - Mzz*Cov_xy - 2*Mxz*Myz*Mxy + Mz*Mz*Cov_xy;
		double A22 = A2+A2;
		double epsilon=1e-12;
		double ynew=1e+20;
		int IterMax=20;
		double xnew = 0;
		double xold,yold,Dy;
		int iterations = 0;
		// Newton's method from x=0, with Dy as the polynomial's derivative, stopping when the
		// relative change drops below 1e-12.
		for (int iter=1;iter<=IterMax;iter++) {
			iterations = iter;
			yold = ynew;
			ynew = A0 + xnew*(A1 + xnew*(A2 + 4.*xnew*xnew));
			// If |y| grows, x falls back to 0; the same happens on a negative root or at the
			// iteration cap.
			if (Math.abs(ynew)>Math.abs(yold)) {
				if (IJ.debugMode) IJ.log("Fit Circle: wrong direction: |ynew| > |yold|");
				xnew = 0;
				break;
			}
			Dy = A1 + xnew*(A22 + 16*xnew*xnew);
			xold = xnew;
			xnew = xold - ynew/Dy;
			if (Math.abs((xnew-xold)/xnew) < epsilon) break;
			if (iter >= IterMax) {
				if (IJ.debugMode) IJ.log("Fit Circle: will not converge");
				xnew = 0;
			}
			if (xnew<0.) {
				if (IJ.debugMode) IJ.log("Fit Circle: negative root: x = "+xnew);
				xnew = 0;
			}
		}
		if (IJ.debugMode) IJ.log("Fit Circle: n="+n+", xnew="+IJ.d2s(xnew,2)+", iterations="+iterations);
		// Example: points (±10,0) and (0,±10) give Mxx=Myy=50, Mz=100, Cov_xy=2500 and A0=0, so x
		// stays 0, DET=2500, the offset centre is (0,0) and the radius is √100 = 10.
		double DET = xnew*xnew - xnew*Mz + Cov_xy;
		double Center_x = (Mxz*(Myy - xnew)-Myz*Mxy)/(2*DET);
		double Center_y = (Myz*(Mxx - xnew)-Mxz*Mxy)/(2*DET);
		double radius = Math.sqrt(Center_x*Center_x + Center_y*Center_y + Mz + 2*xnew);

		// Collinear points make the square-root argument negative, giving NaN.
		if (Double.isNaN(radius)) {
			IJ.error("Fit Circle", "Points are collinear.");
			return;
		}

		Center_x += meanx;
		Center_y += meany;
		Undo.setup(Undo.ROI, imp);
                        imp.deleteRoi();
                         // The fitted circle is set as a new oval selection through IJ.makeOval.
                         IJ.makeOval((int)Math.round(Center_x-radius), (int)Math.round(Center_y-radius),
                        (int)Math.round(2*radius), (int)Math.round(2*radius));
	}


                public void noRoi(String command) {
			IJ.error(command, "This command requires a selection");
		}

		/**
		 * Copies stroke colour, stroke and draw offset; a null on either side copies nothing.
		 */
		private void transferProperties(Roi Roi1, Roi Roi2) {
			if (Roi1==null||Roi2==null)
				return;
			Roi2.setStrokeColor(Roi1.getStrokeColor());
			if (Roi1.getStroke()!=null)
				Roi2.setStroke(Roi1.getStroke());
			Roi2.setDrawOffset(Roi1.getDrawOffset());
		}
                /**
                 * Returns the coordinates of the pixel whose value equals getMax(). Columns are
                 * scanned in the outer loop, so with ties the last match wins: largest x, then
                 * largest y within it. If no pixel matches, centreCoord keeps its previous
                 * contents.
                 */
                public double[] initializationPoint(ImageProcessor ip){
                 int w=ip.getWidth();
	    	    int h=ip.getHeight();
                    max=ip.getMax();
                    min=ip.getMin();
                    for(int i=0;i<w;i++){
		    		for(int j=0;j<h;j++){
		    			double val = ip.getPixelValue(i, j);

		    			if(val==max){
		    				centreCoord[0]=i;
		    				centreCoord[1]=j;

		    			}
		    		}
                    }

                    return centreCoord;

                }
                /**
                 * Like transformToXY, but the rounded inner circle goes to Xdi and Ydi.
                 */
                public void transformToXYdisc(){
	    	for(int u=0;u<y1.length;u++){
			Xi[u]=(r*x[u]+x0);
			Xdi[u]=Math.round(Xi[u]);
			Yi[u]=(r*y[u]+y0);
			Ydi[u]=Math.round(Yi[u]);
			Xi1[u]=(r*x1[u]+x0);
			X1[u]=Math.round(Xi1[u]);
			Yi1[u]=(r*y1[u]+y0);
			Y1[u]=Math.round(Yi1[u]);
	    	}
	    }

            /**
             * Like transformToXY, but the rounded inner circle goes to Xcu and Ycu.
             */
            public void transformToXYcup(){
	    	for(int u=0;u<y1.length;u++){
			Xi[u]=(r*x[u]+x0);
			Xcu[u]=Math.round(Xi[u]);
			Yi[u]=(r*y[u]+y0);
			Ycu[u]=Math.round(Yi[u]);
			Xi1[u]=(r*x1[u]+x0);
			X1[u]=Math.round(Xi1[u]);
			Yi1[u]=(r*y1[u]+y0);
			Y1[u]=Math.round(Yi1[u]);
	    	}
	    }

            /**
             * Ring outlines at radii 50+rNew and 100+2·rNew around (x0,y0), matching the blanking
             * radii in snakuscule; rNew must already be set.
             */
            public void drawCircles(double[] t,double x0,double y0,double r){

				for(int i=0;i<t.length;i++){
	    			x11[i]=x0+(50+rNew)*Math.cos(t[i]);
				y11[i]=y0+(50+rNew)*Math.sin(t[i]);
                                x12[i]=x0+(100+2*rNew)*Math.cos(t[i]);
				y12[i]=y0+(100+2*rNew)*Math.sin(t[i]);
	    		}

        }
            /**
             * line is vertical through x_center and line1 horizontal through y_center, each
             * spanning the image. rotation is never changed from 0 in this class, so the lines
             * stay axis-aligned.
             */
            public void drawRoiQuadOne(double x_center, double y_center){
                int width=inImage.getWidth();
                int height=inImage.getHeight();
                Overlay ov=new Overlay();
                Roi line = new Line(x_center,0,x_center,height);
                Roi line1 = new Line(0,y_center,width,y_center);
                
        Roi roi1;        
		roi1=RoiRotator.rotate(line, rotation);
                Roi roi2;
                roi2=RoiRotator.rotate(line1, rotation);

              // The endpoints of each rotated line are copied out so that segments to the centre
              // can be built from them.
              Polygon pol1 = roi1.getPolygon();
              int pol1pts = pol1.npoints;
              int[] xb = new int [pol1pts];
              int[] yb = new int [pol1pts];
              for (int i = 0; i < pol1pts; i++)
              {
                xb[i] = pol1.xpoints[i];
              }
              for (int i = 0; i < pol1pts; i++)
              {
                yb[i] = pol1.ypoints[i];
              }
                Polygon pol2 = roi2.getPolygon();
              int pol2pts = pol2.npoints;
              int[] xc = new int [pol2pts];
              int[] yc = new int [pol2pts];
              for (int i1 = 0; i1 < pol2pts; i1++)
              {
                xc[i1] = pol2.xpoints[i1];
              }
              for (int i1 = 0; i1 < pol2pts; i1++)
              {
                yc[i1] = pol2.ypoints[i1];
              }
              
              Roi roi3;
                // The four segments end at the fields x0, y0 rather than the parameters;
                // snakuscule passes those same fields. With rotation 0 they form a cross spanning
                // the image through the centre.
                roi3= new Line(xb[0],yb[0],x0,y0);
                Roi roi4;
                roi4= new Line(xc[0],yc[0],x0,y0);
                Roi roi5;
                roi5= new Line(xb[1],yb[1],x0,y0);
                Roi roi6;
                roi6= new Line(xc[1],yc[1],x0,y0);
                
                roi3.setStrokeColor(Color.white);
                roi3.setStrokeWidth(2);
                roi4.setStrokeColor(Color.white);
                roi4.setStrokeWidth(2);
                roi5.setStrokeColor(Color.white);
                roi5.setStrokeWidth(2);
                roi6.setStrokeColor(Color.white);
                roi6.setStrokeWidth(2);
               ov.add(roi3);
               ov.add(roi4);
               ov.add(roi5);
               ov.add(roi6);
               // Replaces any existing overlay, including the rings from snakuscule.
               inImage.setOverlay(ov);


            }
    /**
     * Counts RGB pixels of the image's selection into 100 bins using the channel formulas below,
     * then shows the counts as a table and as a plot.
     */
    public void bimodHistogram(ImagePlus image) {
    	ImageProcessor ip = image.getProcessor();
    	// Without a selection, the processor's roi rectangle covers the whole image.
    	Rectangle roi = ip.getRoi();
    	int w=ip.getWidth();
        int h=ip.getHeight();
        // The int[] cast requires an RGB image, which setup's DOES_RGB provides.
        int[] pixels= (int[])ip.getPixels();
        
        double[] histogram = new double[100];
        
        StringBuffer sb = new StringBuffer();
    	
        // calculate histogram
    	double acc=0;
        for (int i= roi.y; i<roi.y+roi.height; i++) {
            int offset = i*w;
            for (int j= roi.x; j<roi.x+roi.width; j++){
             int pos=offset+j;
             int c = pixels[pos],r,g,b;

             // Maps channel patterns to hue values: (255,g,0) gives 100−0.1g, (r,255,0) gives
             // 50+0.1r, (0,g,b) gives 25+0.1g and (r,0,b) gives |25−0.2r|. Example: (255,100,0)
             // gives 90, bin 89; (200,0,50) gives 15, bin 14. All results fall in bins 0–99. Index
             // |hue−1| sends hue 0 to bin 1 and hue 1 to bin 0. Grey, black and other unmatched
             // pixels are not counted.
             r = (c& 0xff0000)>>16;
             g = (c& 0x00ff00)>> 8;
             b = c& 0x0000ff;
             if(b==0&g!=0&r!=0){
             if(r==255&g!=255){
              acc= 100-(0.1*g);
              double hue=Math.abs(Math.round(acc));
              histogram[Math.abs((int)hue-1)] += 1;  
             } 
              else if(g==255&&r!=255){
            	  acc=50+(0.1*r);
              double hue=Math.abs(Math.round(acc));
              histogram[Math.abs((int)hue-1)] += 1;    
                }
             }
             else if(r==0&g!=0&b!=0){
            	 acc=25+(0.1*g);
                 double hue=Math.abs(Math.round(acc));
                 histogram[Math.abs((int)hue-1)] += 1;	
             }
             else if(g==0&b!=0&r!=0){
            	 acc= 25-(0.2*r);
            	 double hue =Math.abs(Math.round(acc));
            	 histogram[Math.abs((int)hue-1)] += 1;
             }
            }
            }
        
        // Each new running maximum pushes the previous maximum bin into slot 1, so slot 1 is not
        // always the second-highest bin: 8 counts at bin 2 and 5 at bin 7 give {2, 0}.
        int maxtwobins[]= new int[2];
        double max=0.0;
        int maxbin =0;
        
        for(int i=0;i<100;i++){
        	if(histogram[i]>max){
        		max=histogram[i];
        		maxbin=i;
        		maxtwobins[1]=maxtwobins[0];
        		maxtwobins[0]=maxbin;
        		
        	}
        }
    	
    	for(int i=0;i<100;i++){
    		// getCValue maps the bin index through the image calibration; without a calibration
    		// function it returns the index itself.
    		sb.append((int)cal.getCValue(i)+"\t"+(int)histogram[i]+"\n");
        	}
    	new TextWindow("Histogram","range\tvalueCount",new String(sb),300,400);
    	double[] range = new double[100];
        for(int i=0;i<100;i++){
        	range[i]=i;
        }
        	
        	Plot plot1 = new Plot("histogram","range", "values", range,histogram);
             
        	plot1.show();
    }
    	
    /**
     * Replaces each pair of consecutive bins with their mean in both slots; vector needs at least
     * 100 entries. Example: 4 and 6 give 5, 5. Plots the result in red with fixed limits of 0–100
     * by 0–300.
     */
    public void average(double[] vector){
    	double x=0;
    	double y=0;
    	double[] arr= new double[100];
    	for(int n=0;n<100;n=n+2){
    		x=vector[n];
        	y=vector[n+1];
        	arr[n]=(x+y)/2;
        	arr[n+1]=arr[n];
        	
    	}
        double[] range = new double[100];
        for(int i=0;i<100;i++){
        	range[i]=i;
        }
        	
        	Plot plot2 = new Plot("histogram","range", "values", range,arr);
        	plot2.setLimits(0, 100, 0, 300);
        	plot2.setLineWidth(2);
        	plot2.setColor(Color.red);
			plot2.show();
    }
    
	
	
	  /**
	   * Shows a fixed sample plot: a curve with error bars, a second series in red and a text
	   * label. PlotWindow.noGridLines is a static setting, so turning grid lines on here also
	   * affects later plots.
	   */
	  public void distributionPlot() {
	     //Create some data
	     float[] x = {0.1f, 0.25f, 0.35f, 0.5f, 0.61f, 0.7f, 0.85f, 0.89f, 0.95f};
	     float[] y = {2, 5.6f, 7.4f, 9, 9.4f, 8.7f, 6.3f, 4.5f, 1};
	     float[] e = {0.8f, 0.6f, 0.5f, 0.4f, 0.3f, 0.5f, 0.6f, 0.7f, 0.8f};
	 
	     //Customize plot appearance
	     PlotWindow.noGridLines = false; //draw grid lines
	 
	     //Create the plot
	     Plot plot = new Plot("Example Plot", "X Axis", "Y Axis", x, y);
	 
	     //Set the range of the plot
	     plot.setLimits(0, 1, 0, 10);
	 
	     //Set the line width of plotted curves
	     plot.setLineWidth(2);
	 
	     //Plot the data as a curve with error bars
	     plot.addErrorBars(e);
	 
	     //Create a second set of data
	     float[] x2 = {0.4f, 0.5f, 0.6f, 0.7f, 0.8f};
	     float[] y2 = {4, 3, 3, 4, 5};
	 
	     //Add the second plot
	     plot.setColor(Color.red);
	     // The second series is drawn twice, once as X markers and once as a connecting line.
	     plot.addPoints(x2, y2, Plot.X);
	     plot.addPoints(x2, y2, Plot.LINE);
	 
	     //Label the first data set
	     plot.setColor(Color.black);
	     // Font and colour settings apply to items added after them, so this 24-point black font
	     // is the one the label uses.
	     plot.changeFont(new Font("Helvetica", Font.PLAIN, 24));
	     plot.addLabel(0.15, 0.95,"This is a label");
	 
	     plot.changeFont(new Font("Helvetica", Font.PLAIN, 16));
	     plot.setColor(Color.blue);
	 
	     //Show the plot
	     plot.show();
	        	}
   
}
