package io.renravik.lib.unified.filter;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.Pair;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * UnifiedFilter is the bridge between Java and native (C/C++) code. <br><br>
 *
 * This class is a bridge to filter library that is written in native(C/C++) code. <br>
 */
public class UnifiedFilter
{

    // UnifiedFilter binds C/C++ codes.
    static
    {
        // Load filter native library.
        System.loadLibrary( "UnifiedFilter" );
    }
    
    /**
     * Major version of UnifiedFilter engine
     */
    final static String MAJOR_VERSION = "1.0.0";
    
    /**
     * Minor version of UnifiedFilter engine
     */
    final static String MINOR_VERSION = "2";
    
    final static String TAG = "UnifiedFilter";
    
    public static final int AUTOLEVEL_OFF = 0;
    public static final int AUTOLEVEL_ON = 1;
    
    public static final int WHITEBALANCE_OFF = 0;
    public static final int WHITEBALANCE_ON = 1;
    
    public static final int VIGNETTING_OFF = -1;
    public static final int VIGNETTING_RANDOM = 0;
    
    public static final int OUT_FOCUS_OFF = -1;
    public static final int OUT_FOCUS_CIRCLE = 0;
    public static final int OUT_FOCUS_LINEAR = 1;
    
    public static final int ADJUST_OFF = -1;
    public static final int ADJUST_ON = 0;

    
    /**
     * The constants describe input image color format<br>
     */
    public static final int COLOR_FORMAT_RGBA = 0;
    public static final int COLOR_FORMAT_ARGB = 1;
    public static final int COLOR_FORMAT_BGRA = 2;
    public static final int COLOR_FORMAT_LUMINANCE = 3;
    public static final int COLOR_FORMAT_YUV444 = 4;
    public static final int COLOR_FORMAT_YUV420P = 5;
    public static final int COLOR_FORMAT_YUV420SP = 6;

    
    /**
     * The constants describe camera orientation value. <br>
     */
    public static final int CAMERA_ORIENTATION_ROTATE_270 = 0;
    public static final int CAMERA_ORIENTATION_ROTATE_0 = 1;
    public static final int CAMERA_ORIENTATION_ROTATE_90 = 2;
    public static final int CAMERA_ORIENTATION_ROTATE_180 = 3;
    
    /**
     * The constants for all aspect ratios<br>
     */
    public static final int ASPECTRATIOMODE_1TO1 = 0;
    public static final int ASPECTRATIOMODE_3TO2 = 1;
    public static final int ASPECTRATIOMODE_4TO3 = 2;
    public static final int ASPECTRATIOMODE_16TO9 = 3;
    public static final int ASPECTRATIOMODE_3TO2_LANDSCAPE = 4;
    public static final int ASPECTRATIOMODE_4TO3_LANDSCAPE = 5;
    public static final int ASPECTRATIOMODE_16TO9_LANDSCAPE = 6;
    public static final int ASPECTRATIOMODE_FULL = 7;

    
    /**
     * The constants determine flipping option. <br>
     */
    public static final int FLIP_OPTION_DEFAULT = 0;
    public static final int FLIP_OPTION_HORIZONTALLY = 1;
    public static final int FLIP_OPTION_VERTICALLY = 2;
    
    /**
     * Shared render state. prepareCapture(), capture() and update() change it in place, and
     * update() reads it.
     */
    public UnifiedFilterRenderParameter parameter = new UnifiedFilterRenderParameter( );
    
    /**
     * Numbered parameters ("param1", "param2", ...) passed along with an appended filter.
     */
    private HashMap< String, Float > defaultOptionMap = new LinkedHashMap< String, Float >( );

    
    /**
     * Called synchronously on the drawing thread, with the same bitmap that was drawn into.
     */
    public interface CaptureResponse
    {
        void onComplete( Bitmap output );
    }
    

    public int initialize( )
    {
        return nativeInitialize( );
    }
    
    /**
     * Sends settingParameters to native under 1-based keys in array order. For example, {0.5f, 2f}
     * becomes param1=0.5, param2=2.0. The same map instance is cleared and refilled on every call,
     * and an empty array sends an empty map.
     */
    public int appendFilter( int filterid, String filterName, float [ ] settingParameters )
    {
        defaultOptionMap.clear( );
        
        for ( int i = 0; i < settingParameters.length; i++ )
        {
            defaultOptionMap.put( "param"+ ( i + 1 ), settingParameters [ i ] );
        }
        
        return nativeAppendFilter( filterid, filterName, defaultOptionMap );
    }
    
    public int appendComplete( )
    {
        return nativeAppendComplete( );
    }
    
    /**
     * Records the filter first so that updateOptionParameter() later sends options under this
     * filter's label. The chain is then rebuilt with this one filter and a single parameter from
     * dice().
     */
    public String setFilter( UnifiedFilterItem filter )
    {
        parameter.currentFilter = filter;
        appendFilter( filter.id, filter.getLabel( ), new float[ ] { filter.dice( ) } );
        appendComplete( );
        
        return filter.getLabel( );
    }
    
    public void setOption( String category, HashMap< String, Float > optionMap )
    {
        nativeSetOption( category, optionMap );
    }
    
    public void invalidateParameter( )
    {
        nativeInvalidateParameter( );
    }
    
    public void invalidateInput( )
    {
        nativeInvalidateInput( );
    }
    
    /**
     * The matrix is recomputed on every call. The native update runs only while the parameter is
     * invalidated. validate() then marks it sent, so repeated calls do not push unchanged geometry
     * again.
     */
    public void update( )
    {
        parameter.updateMatrix( );
        
        if ( parameter.validated )
            return;
            
        nativeUpdate(
            parameter.displayOrientation,
            parameter.orientation,
            parameter.aspectRatioMode,
            parameter.inputFlipFlag,
            parameter.inputSize.width,
            parameter.inputSize.height,
            parameter.inputRoI.x,
            parameter.inputRoI.y,
            parameter.inputRoI.width,
            parameter.inputRoI.height,
            parameter.outputSize.width,
            parameter.outputSize.height,
            parameter.outputRoI.x,
            parameter.outputRoI.y,
            parameter.outputRoI.width,
            parameter.outputRoI.height,
            parameter.debug,
            parameter.matrix );
            
        parameter.validate( );
    }
    
    /**
     * No-op when the current filter has no option, or when its option was already sent. The native
     * category is the current filter's label.
     */
    public void updateOptionParameter( )
    {
        UnifiedFilterRenderParameter.Option option = parameter.getOptionOfCurrentFilter( );
        
        if ( option == null || option.validated == true )
            return;
            
        setOption( parameter.currentFilter.getLabel( ), option.getUpdatedMap( ) );
        
        option.validate( );
    }

    /**
     * Pushes vignette options only when they changed, then marks them sent. The same pattern is
     * used for outfocus and adjust.
     */
    public void updateVignette( )
    {
        if ( parameter.vignettingOption.validated == true )
            return;
            
        setOption( "vignette", parameter.vignettingOption.getUpdatedMap( ) );
        
        parameter.vignettingOption.validate( );
    }

    public void updateOutFocus( )
    {
        if ( parameter.outfocusOption.validated == true )
            return;
            
        setOption( "outfocus", parameter.outfocusOption.getUpdatedMap( ) );
        
        parameter.outfocusOption.validate( );
    }

    public void updateAdjust( )
    {
        if ( parameter.adjustOption.validated == true )
            return;
            
        setOption( "adjust", parameter.adjustOption.getUpdatedMap( ) );
        
        parameter.adjustOption.validate( );
    }

    public void setInternalScale( float internalScale )
    {
        nativeSetInternalScale( internalScale );
    }
    
    public void setInputBitmap( Bitmap inputBitmap )
    {
        nativeSetInputBitmap( inputBitmap );
    }
    
    public void setInputTexture( int inputTexture )
    {
        nativeSetInputTexture( inputTexture );
    }
    
    public void setInputDirectByteBufferProxy( int width, int height, ByteBuffer directBuffer, int matchFormat,
            int lineSize )
    {
        nativeSetInputDirectByteBufferProxy( width, height, directBuffer, matchFormat, lineSize );
    }
    
    public void prepareCapture( Bitmap input, Bitmap output, int inputFlipFlag, boolean inputChange )
    {
        prepareCapture( input.getWidth( ), input.getHeight( ), output.getWidth( ), output.getHeight( ), inputFlipFlag,
            inputChange );
    }

    /**
     * Both RoIs start at the origin and span the whole frame. invalidate() makes the next update()
     * push these values to native even if the parameter was validated before.
     */
    public void prepareCapture( int inputWidth, int inputHeight, int outputWidth, int outputHeight, int inputFlipFlag,
            boolean inputChange )
    {
        parameter.inputFlipFlag = inputFlipFlag;
        
        parameter.inputRoI.x = 0;
        parameter.inputRoI.y = 0;
        parameter.inputSize.width = parameter.inputRoI.width = inputWidth;
        parameter.inputSize.height = parameter.inputRoI.height = inputHeight;
        
        parameter.outputRoI.x = 0;
        parameter.outputRoI.y = 0;
        parameter.outputSize.width = parameter.outputRoI.width = outputWidth;
        parameter.outputSize.height = parameter.outputRoI.height = outputHeight;
        
        parameter.invalidate( );
    }
    
    /**
     * Takes a mutable copy of input and a shallow clone of the list. After this call, the caller
     * can change the list or recycle the original input without affecting queued work. The output
     * bitmaps and items are still shared with the caller.
     */
    public static UnifiedFilterOffScreenContext captureSequentially( final UnifiedFilterOffScreenContext context,
            Bitmap input, ArrayList< Pair< Bitmap, UnifiedFilterItem > > itemsToCapture, final CaptureResponse captureResponse, final Runnable completeResponse )
    {
        final UnifiedFilter engine = context.engine;
        final UnifiedFilterRenderParameter parameter = engine.parameter;
        
        final Bitmap _input = input.copy( input.getConfig( ), true );
        final ArrayList< Pair< Bitmap, UnifiedFilterItem > > _itemsToCapture = ( ArrayList< Pair< Bitmap, UnifiedFilterItem > > ) itemsToCapture.clone( );
        
        Log.e( TAG, "["+ TAG +"] captureSequentially() -> begin" );
        // The setup task sizes the capture from the first item, so an empty list fails inside this
        // task. Per-item and completion tasks are queued from inside it, so they enter the queue
        // only after setup has run.
        context.queue( new Runnable( )
        {
            public void run( )
            {
                int i;
                
                // Capture renders unrotated, whatever orientation the live view last used.
                parameter.displayOrientation = parameter.orientation = UnifiedFilter.CAMERA_ORIENTATION_ROTATE_0;
                
                engine.prepareCapture( _input, _itemsToCapture.get( 0 ).first, UnifiedFilter.FLIP_OPTION_VERTICALLY ,
                    false );
                engine.setInputBitmap( _input );
                
                for ( i = 0; i < _itemsToCapture.size( ); i++ )
                {
                    final int index = i;
                    context.queue( new Runnable( )
                    {
                        public void run( )
                        {
                            Bitmap output = _itemsToCapture.get( index ).first;
                            UnifiedFilterItem item = _itemsToCapture.get( index ).second;
                            
                            // Skips an item whose bitmaps were recycled or whose item is null.
                            // captureResponse is then not called for that item.
                            if ( _input.isRecycled( ) == false && output != null && output.isRecycled( ) == false
                                    && item != null )
                            {
                                engine.setFilter( item );
                                engine.drawToBitmap( output, captureResponse );
                            }
                        }
                    } );
                }
                // Queued after every per-item task. completeResponse runs even when items were
                // skipped.
                context.queue( new Runnable( )
                {
                    public void run( )
                    {
                        if ( completeResponse != null )
                        {
                            completeResponse.run( );
                        }
                        
                        Log.e( TAG, "["+ TAG +"] captureSequentially() -> complete" );
                    }
                } );
            }
        } );
        
        // Returned so the caller can keep using or releasing the context that runs the queued
        // work.
        return context;
    }

    /**
     * Creates a new offscreen context on every call.
     */
    public static UnifiedFilterOffScreenContext captureSequentially( Bitmap input,
            ArrayList< Pair< Bitmap, UnifiedFilterItem > > itemsToCapture, final CaptureResponse captureResponse, final Runnable completeResponse )
    {
        return captureSequentially( new UnifiedFilterOffScreenContext( ), input, itemsToCapture, captureResponse, completeResponse );
    }

    /**
     * Saves the render state before prepareCapture() overwrites sizes, RoIs and flip, and restores
     * it afterwards. The final invalidate() forces the restored geometry to be re-sent on the next
     * update().
     */
    public void capture( Bitmap input, Bitmap output, int inputFlipFlag, int displayOrientation, boolean inputChange,
            final CaptureResponse response )
    {
        parameter.takeSnapshot( );
        prepareCapture( input, output, inputFlipFlag, inputChange );
        setInputBitmap( input );
        drawToBitmap( output, displayOrientation, inputChange, null );
        setInputTexture( -1 );
        
        parameter.loadSnapshot( );
        parameter.invalidate( );
        
        // Called once, after the state has been restored.
        if ( response != null )
            response.onComplete( output );
    }

    public void capture( Bitmap input, Bitmap output, final CaptureResponse response )
    {
        capture( input, output, UnifiedFilter.FLIP_OPTION_DEFAULT, 0, false, response );
    }

    /**
     * Pending option maps are pushed before update() and the native draw, so the frame uses the
     * latest settings. Each push step is a no-op when nothing changed.
     */
    public void drawToBitmap( Bitmap output, int displayOrientation, boolean flipHorizontally, final CaptureResponse response )
    {
        updateOptionParameter( );
        updateOutFocus( );
        updateVignette( );
        updateAdjust( );
        update( );
        nativeDrawToBitmap( output, displayOrientation, flipHorizontally );
        
        if ( response != null )
            response.onComplete( output );
    }

    public void drawToBitmap( Bitmap output, final CaptureResponse response )
    {
        drawToBitmap( output, 0, false, response );
    }
    
    /**
     * Same ordering as drawToBitmap(), but renders to the current native target.
     */
    public void draw( )
    {
        updateOptionParameter( );
        updateOutFocus( );
        updateVignette( );
        updateAdjust( );
        update( );
        nativeDraw( );
    }
    
    /**
     * Only finalizes the native side. Java-side parameter state is left as it is.
     */
    public void release( )
    {
        nativeFinalize( );
    }
    
    // Declare native methods.
    
    /**
     * The function initializes filter.
     * 
     * @return Filter State
     */
    public native int nativeInitialize( );
    
    /**
     * The function adds filter item to an existing filter chains. <br>
     * 
     * @param filterId
     * @param name
     * @param options
     * @return Filter State
     */
    public native int nativeAppendFilter( int filterId, String name, HashMap< String, Float > options );
    
    /**
     * The function appends the head of the filter chains.
     */
    public native int nativeAppendHead( int willDraw, String param );
    
    
    /**
     * The function appends the tail of the filter chains.
     */
    public native int nativeAppendTail( int willDraw, String param );
    
    /**
     * The function completes appending the filters.<br>
     * 
     * @return Filter States
     */
    public native int nativeAppendComplete( );
    
    /**
     * The function sets options of a specific filter category. <br>
     * 
     * @param category
     * @param options
     * @return Error status
     */
    public native int nativeSetOption( String category, HashMap< String, Float > options );
    
    /**
     * The function invalidates parameter of all filter chains.
     */
    public native int nativeInvalidateParameter( );
    
    /**
     * The function invalidates input texture. <br>
     */
    public native int nativeInvalidateInput( );
    
    /**
     * The function passes orientations, aspect ratio, flipping, sizes and Regions Of Interest(ROI)
     * of the input and output images together with the transform matrix. <br>
     * 
     * @return Error State (if any)
     */
    public native int nativeUpdate(
            int displayOrientation, // Mobile phone direction -> portrait, landscape
            int orientation, // sensor raw image
            int aspectRatioMode, int inputFlipFlag, int inputWidth, int inputHeight,
            int inputX, int inputY, int inputRoiWidth, int inputRoiHeight,
            int outputWidth, int outputHeight,
            int outputX, int outputY, int outputRoiWidth,
            int outputRoiHeight, boolean debug,
            float [ ] matrix );
            
    /**
     * Sets the internal scale
     * 
     * @param scale
     *            the scale of internal textures
     */
    public native int nativeSetInternalScale( float scale );
    
    /**
     * The function sets input bitmap.
     * 
     * @param inputBitmap
     */
    public native int nativeSetInputBitmap( Bitmap inputBitmap );
    
    /**
     * The function sets input texture.
     * 
     * @param textureId
     */
    public native int nativeSetInputTexture( int textureId );
    
    /**
     * The function sets input buffer from camera.
     * 
     * @param width
     *            Width of input image size.
     * @param height
     *            height of input image size.
     * @param directByteBuffer
     *            direct byte buffer of camera callback directly from camera.
     * @param colorFormat
     *            Color format of input image.
     * @param linesize
     *            The bytes of one line
     */
    public native int nativeSetInputDirectByteBufferProxy( int width, int height,
            ByteBuffer directByteBuffer,
            int colorFormat, int linesize );
    
    /**
     * The function renders with all the parameter settings. <br>
     */
    public native int nativeDraw( );
    
    /**
     * The function renders with all the parameter settings. <br>
     * The rendered output is stored into “bitmap” buffer
     */
    public native int nativeDrawToBitmap( Bitmap bitmap,
            int displayOrientation,
            boolean flipHorizontally );
    
    /**
     * The function terminates filters.
     * 
     * @return Error State if any.
     */
    public native int nativeFinalize( );
    
    
    
}
