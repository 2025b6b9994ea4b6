/*
 * Plain mutable integer Rect and Size holders with copy constructors, plus a fit-center helper
 * that scales an image into a view without changing its aspect ratio and centers it.
 */
package io.renravik.lib.unified.filter;

import android.util.Log;

public class UnifiedFilterGeometry
{
    public static class Rect
    {

        public int x;
        public int y;
        public int width;
        public int height;
        
        Rect( int x, int y, int w, int h )
        {
            this.x = x;
            this.y = y;
            this.width = w;
            this.height = h;
        }
        
        /**
         * Copies the fields, so later edits to either Rect leave the other unchanged.
         */
        Rect( UnifiedFilterGeometry.Rect target )
        {
            x = target.x;
            y = target.y;
            width = target.width;
            height = target.height;
        }

        /**
         * Example: a 1440x1080 image in a 1080x1920 view gives 1.333 > 0.5625, so adjust =
         * 1080/1440 = 0.75, producing 1080x810 at (0, 555).
         */
        public static Rect getRectByFitCenter( int imgWidth, int imgHeight, int viewWidth, int viewHeight )
        {
            float imgRatio = ( float ) imgWidth / ( float ) imgHeight;
            float viewRatio = ( float ) viewWidth / ( float ) viewHeight;
            Rect dim = new Rect( 0, 0, viewWidth, viewHeight );
            float adjust = 1.f;


            // With equal ratios adjust stays 1, so the image keeps its own size: 720x540 in
            // 1440x1080 sits unscaled at (360, 270).
            if ( Float.compare( imgRatio, viewRatio ) < 0 )
            {
                adjust = ( float ) viewHeight / ( float ) imgHeight;
            }
            else
            {
                if ( Float.compare( imgRatio, viewRatio ) > 0 )
                {
                    adjust = ( float ) viewWidth / ( float ) imgWidth;
                }
            }

            // The casts truncate, so a scaled side can fall one pixel short of the view edge.
            dim.width = ( int ) ( adjust * imgWidth );
            dim.height = ( int ) ( adjust * imgHeight );
            dim.x = ( viewWidth - dim.width ) / 2;
            dim.y = ( viewHeight - dim.height ) / 2;
            
            Log.e( "UnifiedFilterGeometry", String.format("[Geometry] getRectByFitCenter() -> outputRoI : (%d, %d, %d, %d)",
                dim.x, dim.y, dim.width, dim.height ) );
            
            return dim;
        }
    }
    
    public static class Size
    {

        public int width;
        public int height;
        
        Size( int width, int height )
        {
            this.width = width;
            this.height = height;
        }
        
        Size( UnifiedFilterGeometry.Size target )
        {
            width = target.width;
            height = target.height;
        }
    }
}
