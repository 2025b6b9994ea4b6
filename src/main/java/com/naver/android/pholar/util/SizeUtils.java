/*
 * Integer and floating-point helpers that fit image sizes into containers, target boxes and
 * standard aspect ranges.
 */
package com.naver.android.pholar.util;

import android.graphics.Rect;

public class SizeUtils {

    public static Rect fitRectCentered(Rect containee, Rect container) {

        // Compares aspect ratios by cross-multiplying rather than dividing. For containee 200x100
        // in container (0,0,100,100): 20000 > 10000, newHeight = (10000+100)/200 = 50, giving
        // (0,25,100,75). Equal ratios take the else branch.
        if (containee.width() * container.height() > container.width() * containee.height()) {
            // containee is wider than container: fill the width, center vertically.
            int newHeight = (containee.height() * container.width() + containee.width()/2) / containee.width(); // rounded
            return new Rect(container.left, (container.top + container.bottom - newHeight)/2,
                    container.right, (container.top + container.bottom + newHeight)/2);
        } else {
            // containee is taller than container: fill the height, center horizontally.
            int newWidth = (containee.width() * container.height() + containee.height()/2) / containee.height(); // rounded
            return new Rect((container.left + container.right - newWidth)/2, container.top,
                    (container.left + container.right + newWidth)/2, container.bottom);
        }
    }

    /**
     * Returns the largest size with the current aspect inside the target box, rounding up. For
     * 400x300 into 200x200: newWidth = ceil(200*400/300) = 267 > 200, so width becomes 200 and
     * height ceil(200*300/400) = 150, giving [200,150].
     */
    public static int[] scaleToAspect(int currentWidth, int currentHeight, int targetWidth, int targetHeight) {
        if (currentWidth / (double) currentHeight == targetWidth / (double) targetHeight) {
            return new int[]{targetWidth, targetHeight};
        }

        int newWidth = (int) Math.ceil((double) targetHeight * currentWidth / currentHeight);
        if (newWidth > targetWidth) {
            newWidth = targetWidth;
            targetHeight = (int) Math.ceil((double) targetWidth * currentHeight / currentWidth);
        }

        return new int[]{newWidth, targetHeight};
    }
    
    public static int[] getStandardSize(int width, int height) {
    	// Landscape sizes wider than 16:9 lose width: 2000x900 has ratio 0.45, so width becomes
    	// 1600. Others keep their shape, with height rounded down. Portrait or square sizes taller
    	// than 3:4 lose height: 600x1000 becomes 600x800.
    	if(width > height) {
    		float ratio = (float)height / width;
    		if(ratio < 0.5625f) {
    			width = (int)(height * (16.0f / 9.0f));
    		}
    		else {
    			height = (int)(width * ratio);
    		}
    	}
    	else {
    		float ratio = (float)width / height;
    		if(ratio < 0.75f) {
    			height = (int)(width * (4.0f / 3.0f));
    		}
    		else {
    			width = (int)(height * ratio);
    		}
    	}

        return new int[]{width, height};
    }
    
    public static int computeScaledSize(float realWidth, float realHeight, int thumbWidth, int thumbHeight, int screenWidth) {
    	   
    	float tall = realWidth / realHeight;
    	float huge = realHeight / realWidth;
    	float screenWidthF = (float)screenWidth;
    	// Starts from the thumbnail's height-to-width ratio times the screen width. For thumb
    	// 100x200 and screen 1000 this is 2000. With real 300x200, tall = 1.5 > 0.5, so the result
    	// becomes (int)(1000*0.667) = 666.
    	int finalWidth = (int)((thumbHeight / (float)thumbWidth) * screenWidthF);

		if (finalWidth > screenWidth) {
		     if (tall > screenWidthF / finalWidth) {
		      finalWidth = (int) (screenWidthF * huge);
		     }
		} else if (huge < screenWidthF / finalWidth) {
		      finalWidth = (int) (screenWidthF * tall);
		}
		    	    	   
        return finalWidth; 	
    }
}
