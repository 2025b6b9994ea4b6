/*
 * Wraps one android.hardware.Camera for an activity. open picks a camera ID, releases any previous
 * camera, and sets preview size, picture size and display orientation from the current screen
 * rotation. takePicture stores a target capture size and a one-shot callback. When the JPEG
 * arrives, pictureCallback decodes it into input, allocates a blank output bitmap of that size and
 * runs the callback. OrientationUtil gives the rotation used both for setup and for sizing
 * captures, and ProperSizeSelector picks sizes by area. takePicture and setPreviewTexture call
 * camera without a null check, so open must come first.
 */
package io.renravik.lib.unified.filter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UnifiedFilterCameraModel
{
    
    static final String TAG = "RenderCamera";
    
    public Activity activity;
    public Camera.Size previewSize;
    
    /**
     * One-shot hook run after a picture is decoded; it is cleared once it has run, so it fires at
     * most once per takePicture.
     */
    Runnable callback;
    
    /**
     * Target output size stored by takePicture and read when the JPEG data arrives.
     */
    UnifiedFilterGeometry.Size captureSize;
    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback( )
    {
        @Override
        public void onShutter( )
        {
        }
    };
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback( )
    {
        @Override
        public void onPictureTaken( byte [ ] data, Camera camera )
        {
            // Frees the previous pair before decoding the new shot; output is recycled only when
            // input was also set.
            if ( input != null )
            {
                input.recycle( );
                if ( output != null )
                    output.recycle( );
            }
            
            BitmapFactory.Options opt = new BitmapFactory.Options( );
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

            try
            {
                // On OutOfMemoryError this returns with callback still pending, and input and
                // output still refer to the bitmaps recycled above.
                input = BitmapFactory.decodeByteArray( data, 0, data.length, opt );
            }
            catch ( OutOfMemoryError ex )
            {
                Log.e( TAG, "["+ TAG +"] pictureCallback() -> out of memory" );
                return;
            }
            
            try
            {
                // output is a blank bitmap of captureSize in the decoded config; the callback is
                // nulled after it runs so a later picture does not re-run it.
                output = Bitmap.createBitmap( captureSize.width, captureSize.height, input.getConfig( ) );
                
                if ( callback != null )
                {
                    callback.run( );
                    callback = null;
                }
            }
            catch ( OutOfMemoryError ex )
            {
                Log.e( "test", "OutOfMemoryError" );
            }
        }
    };
    
    /**
     * The decoded shot and its blank target, both replaced on every picture.
     */
    public Bitmap input;
    public Bitmap output;
    
    /**
     * Stays -1 until open runs.
     */
    public int cameraID = -1;
    public Camera camera = null;
    
    public UnifiedFilterCameraModel ( Activity activity )
    {
        this.activity = activity;

        callback = null;
        captureSize = null;
        input = null;
        output = null;
    }

    public void open( )
    {
        open( 0 );
    }
    
    /**
     * Any open camera is stopped and released before the new one opens, so switching IDs never
     * holds two cameras at once.
     */
    public void open( int cameraID )
    {
        this.cameraID = getSafeCameraID( cameraID );
        
        if ( camera != null )
        {
            camera.stopPreview( );
            camera.release( );
            camera = null;
        }
        
        camera = Camera.open( this.cameraID );
        
        // The sizes and orientation reflect the screen rotation at the moment open runs.
        setupCameraParameters( );
    }

    /**
     * Unlike close, this keeps the camera held so start can resume the preview.
     */
    public void stop( )
    {
        if ( camera != null )
            camera.stopPreview( );
    }

    public void start( )
    {
        if ( camera != null )
            camera.startPreview( );
    }

    public void close( )
    {
        if ( camera != null )
        {
            camera.stopPreview( );
            camera.release( );
            camera = null;
        }
    }

    /**
     * captureSize and callback are stored before the request because pictureCallback reads them
     * later; no raw-data callback is passed.
     */
    public void takePicture( UnifiedFilterGeometry.Size resize, int resizeOption, Runnable callback )
    {
        captureSize = getPortraitCaptureSize( resize, resizeOption );
        this.callback = callback;
        
        camera.takePicture( shutterCallback, null, pictureCallback );
    }

    /**
     * Example with a 1440x1080 picture size at orientation 90 and ASPECTRATIOMODE_4TO3.
     * After the swap the size is 1080x1440, aspectRatio is 0.75, and widthRatio is 0.75. Since
     * 0.75 is not > 0.75, the width stays 1080 and the height becomes 1440.
     * resize is read only for ASPECTRATIOMODE_FULL; other unlisted modes use 1:1.
     */
    public UnifiedFilterGeometry.Size getPortraitCaptureSize( UnifiedFilterGeometry.Size resize, int resizeOption )
    {
        if ( camera == null )
            return null;
            
        int camOrientation = OrientationUtil.getCameraDisplayOrientation( activity, cameraID );
        int adjust = 0;
        Camera.Size maxSize = camera.getParameters( ).getPictureSize( );
        UnifiedFilterGeometry.Size actualSize = new UnifiedFilterGeometry.Size( 0, 0 );

        float aspectRatio = ( float ) maxSize.width / ( float ) maxSize.height;
        float widthRatio = 1.0f;
        
        if ( camOrientation == 90 || camOrientation == 270 )
            adjust = 1;
            
        switch ( resizeOption )
        {
            case UnifiedFilter.ASPECTRATIOMODE_4TO3:
                widthRatio = 0.75f; // 3/4
                break;
            case UnifiedFilter.ASPECTRATIOMODE_FULL:
                widthRatio = ( float ) resize.width / ( float ) resize.height;
                break;
            default:
                widthRatio = 1f;
                break;
        }
        
        // The swap edits this Size object only; nothing is written back to the camera.
        if ( adjust == 1 )
        {
            int temp = maxSize.width;
            maxSize.width = maxSize.height;
            maxSize.height = temp;
            aspectRatio = ( float ) maxSize.width / ( float ) maxSize.height;
        }
        
        // Case not in the example above: 1440x1080 at orientation 0 with ASPECTRATIOMODE_4TO3
        // gives 1.333 > 0.75, so height stays 1080 and width becomes 810. In the default 1:1 case
        // after a swap to 1080x1440, 0.75 is not > 1, so the result is 1080x1080.
        if ( aspectRatio > widthRatio )
        {
            actualSize.height = maxSize.height;
            actualSize.width = ( int ) ( actualSize.height * widthRatio );
        }
        else
        {
            actualSize.width = maxSize.width;
            actualSize.height = ( int ) ( actualSize.width / widthRatio );
        }
        
        return actualSize;
    }

    /**
     * Picks the preview and picture sizes whose area is closest to 1440x1080. It writes them
     * before setting the display orientation, and getResembleSize reorders the supported-size
     * lists it is given.
     */
    private void setupCameraParameters( )
    {
        if ( camera != null )
        {
            Camera.Parameters parameters = camera.getParameters( );
            int properOrientation = OrientationUtil.getCameraDisplayOrientation( activity, cameraID );
            
            previewSize = ProperSizeSelector.getResembleSize(
                parameters.getSupportedPreviewSizes( ), 1440, 1080 );
            
            int width = Math.max( previewSize.width, previewSize.height );
            int height = Math.min( previewSize.width, previewSize.height );
            
            // Puts the long side first at 90/270 and keeps the supported order at 0/180. Any other
            // value keeps the camera's default size.
            if ( properOrientation == 90 || properOrientation == 270 )
            {
                parameters.setPreviewSize( width, height );
            }
            else if ( properOrientation == 0 || properOrientation == 180 )
                parameters.setPreviewSize( previewSize.width, previewSize.height );
                
            parameters.setPictureFormat( ImageFormat.JPEG );
            
            Camera.Size max = ProperSizeSelector.getResembleSize(
                parameters.getSupportedPictureSizes( ), 1440, 1080 );
            
            int mwidth = Math.max( max.width, max.height );
            int mheight = Math.min( max.width, max.height );
            
            // Picture size follows the same orientation rule as preview size.
            if ( properOrientation == 90 || properOrientation == 270 )
            {
                parameters.setPictureSize( mwidth, mheight );
            }
            else if ( properOrientation == 0 || properOrientation == 180 )
                parameters.setPictureSize( max.width, max.height );
                
            // The sizes take effect only here; setDisplayOrientation then rotates the preview by
            // the same angle used to order the sizes.
            camera.setParameters( parameters ); // update parameter
            camera.setDisplayOrientation( properOrientation );
            
            Log.e( TAG, String.format("[RenderParameter] open() -> properOrientation : %d",
                properOrientation ));
        }
    }

    /**
     * Example: with 2 cameras, ID 5 becomes 1. Only IDs at or above the count are changed.
     */
    private int getSafeCameraID( int cameraID )
    {
        int availableCameraCount = Camera.getNumberOfCameras( );
        
        return cameraID < availableCameraCount ? cameraID : availableCameraCount - 1;
    }
    
    /**
     * An IOException is logged and dropped, so the caller gets no sign of failure.
     */
    public void setPreviewTexture( SurfaceTexture previewSurfaceTex )
    {
        try
        {
            camera.setPreviewTexture( previewSurfaceTex );
        }
        catch ( IOException e )
        {
            Log.e( TAG, "[RenderParameter] open() -> IOException while setting preview texture" );
        }
    }
    
    public static class OrientationUtil
    {
        /**
         * Returns the preview rotation in degrees, 0 to 359, that matches the sensor mount to the
         * current screen rotation.
         */
        public static int getCameraDisplayOrientation( Activity activity, int cameraId )
        {
            Camera.CameraInfo info = new Camera.CameraInfo( );
            Camera.getCameraInfo( cameraId, info );
            int rotation = activity.getWindowManager( ).getDefaultDisplay( ).getRotation( );
            int degrees = 0;
            
            // A rotation value not listed keeps degrees at 0.
            switch ( rotation )
            {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }

            // Example: a front camera mounted at 270 with the screen at ROTATION_0 gives (360 -
            // 270) % 360 = 90. A back camera at 90 with the screen at ROTATION_90 gives (90 - 90 +
            // 360) % 360 = 0.
            if ( info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT )
            {
                // front camera preview is mirrored
                return ( 360 - ( info.orientation + degrees ) % 360 ) % 360;
            }
            else
            {
                return ( info.orientation - degrees + 360 ) % 360;
            }
        }
    }
    
    public static class ProperSizeSelector
    {
        /**
         * Returns the best suited size by finding similar area of width x height size compared
         * to area of other candidates.
         * 
         * @param sizes
         *            supported candidates
         * @param width
         *            width
         * @param height
         *            height
         * @return the candidate whose area is closest to width x height
         */
        public static Camera.Size getResembleSize( List< Camera.Size > sizes, final int width, final int height )
        {
            // Despite its name, this holds the target area.
            final int ratio = width * height;
            
            // The caller's list is sorted in place by distance from the target area, and
            // Collections.sort is stable, so ties keep their supported order. Example: against
            // 1,555,200, 1280x960 is off by 326,400 and beats 1920x1080, off by 518,400. An empty
            // list throws at get(0).
            Collections.sort( sizes, new Comparator< Camera.Size >( )
            {
                public int compare( Camera.Size a, Camera.Size b )
                {
                    int aArea = a.width * a.height;
                    int bArea = b.width * b.height;
                    
                    int aDiff = aArea - ratio;
                    int bDiff = bArea - ratio;
                    
                    return Math.abs( aDiff ) - Math.abs( bDiff );
                }
            } );
            
            return sizes.get( 0 );
        }
    }
    
}
