/*
 * Holds the state one render pass reads: the selected filter, a float-parameter Option per filter,
 * three typed options for out-focus blur, vignetting and colour adjustment, the input, internal
 * and output sizes with their regions of interest, and a 4x4 transform. Each typed option keeps
 * pixel-space values and turns them into a normalized name-to-float map in getUpdatedMap, reading
 * outputSize and outputRoI objects that reset and copy share with the parameter itself, so
 * updateRoI results reach the options without extra calls. Matrix changes are staged in
 * matrixBuffer and committed by updateMatrix(), which clears validated only when an entry differs.
 * copy, clone and the snapshot queue build instances with fresh geometry objects and cloned
 * matrices.
 */
package io.renravik.lib.unified.filter;

import android.graphics.Point;
import android.renderscript.Matrix4f;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * rendering 시 이용되는 parameter 객체
 */
public class UnifiedFilterRenderParameter {
    static final String TAG = "RenderParameter";

    /**
     * Queue of clones filled by takeSnapshot and drained oldest-first by loadSnapshot; copy never
     * touches it, so each instance keeps its own.
     */
    private ArrayList<UnifiedFilterRenderParameter> snapshots = new ArrayList<>();

    /**
     * Base option: a map of named float parameters plus a validated flag that put and invalidate
     * clear and validate sets.
     */
    public static class Option {
        /**
         * Declared as HashMap but built as LinkedHashMap, so entries iterate in first-insertion
         * order; subclasses write their derived values into this same map, so keys from earlier
         * calls stay until overwritten.
         */
        HashMap<String, Float> map = new LinkedHashMap<>();

        public boolean validated = false;

        /**
         * Puts every source entry into destination, overwriting equal keys; keys only destination
         * holds are kept, and neither validated flag changes.
         */
        public static void copy(Option source, Option destination) {
            for (Map.Entry<String, Float> entry: source.map.entrySet()) {
                destination.map.put(entry.getKey(), entry.getValue());
            }
        }

        /**
         * The copy holds the same entries but starts with validated false.
         */
        public Option clone() {
            Option copy = new Option();
            copy(this, copy);
            return copy;
        }

        /**
         * Returns the live map itself, so callers that change it change this option.
         */
        public HashMap<String, Float> getUpdatedMap() {
            return map;
        }

        /**
         * 파라미터 업데이트
         * @param name parameter name
         * @param value parameter value
         */
        public void put(String name, float value) {
            // Float.compareTo treats NaN as equal to NaN and 0.0 as greater than -0.0, so a
            // repeated NaN is skipped while switching 0.0 to -0.0 counts as a change.
            Float prevValue = map.get(name);

            if (prevValue != null && prevValue.compareTo(value) == 0) {
                return;
            }

            map.put(name, value);

            // Only reached for a new or changed value, so writing the same value twice keeps a
            // validated option validated.
            invalidate();
        }

        public void validate() {
            this.validated = true;
        }
        public void invalidate() {
            this.validated = false;
        }
    }

    /**
     * blur type filter (out-focusing) option
     */
    public static class OutFocusOption extends Option {

        /**
         * One of the UnifiedFilter OUT_FOCUS_ constants; the shape fields are changed only for
         * CIRCLE and LINEAR, any other value leaving them as they are.
         */
        public int   type         = UnifiedFilter.OUT_FOCUS_OFF;
        /**
         * Centres and radii are in the same pixel space as the points passed to update;
         * linearRadian comes from the atan formulas below.
         */
        public float linearRadian = 0.0f;
        public float linearRadius = 100.0f;
        public float linearX      = 0.0f;
        public float linearY      = 0.0f;
        public float circleRadius = 100.0f;
        public float circleX      = 0.0f;
        public float circleY      = 0.0f;
        public float intensity    = 1.0f;

        /**
         * Set by reset and copy to the very objects held by the render parameter, so ROI updates
         * there reach getUpdatedMap.
         */
        public UnifiedFilterGeometry.Size outputSize = null;
        public UnifiedFilterGeometry.Rect outputRoI  = null;

        /**
         * Lower bound that updateRelatively clamps circleRadius and linearRadius to.
         */
        public float minimumRadius = 50.0f;

        /**
         * Captured by applyBaseRadius and applyBaseRadian; updateRelatively adds its deltas to
         * these rather than to the current values, so repeated calls with the same points give the
         * same result.
         */
        public float baseCircleRadius = 100.0f;
        public float baseLinearRadius = 100.0f;
        public float baseLinearRadian = 0.0f;

        /**
         * Copies type, shape and intensity, and shares the outputSize and outputRoI objects with
         * this option rather than duplicating them.
         */
        public Option clone() {
            OutFocusOption copy = new OutFocusOption();
            copy.type = this.type;
            copy.linearRadian = this.linearRadian;
            copy.linearRadius = this.linearRadius;
            copy.linearX = this.linearX;
            copy.linearY = this.linearY;
            copy.circleRadius = this.circleRadius;
            copy.circleX = this.circleX;
            copy.circleY = this.circleY;
            copy.intensity = this.intensity;
            copy.outputSize = this.outputSize;
            copy.outputRoI = this.outputRoI;
            return copy;
        }

        /**
         * Records the active shape's current radius as its base; other types change nothing.
         */
        public void applyBaseRadius() {
            switch (this.type) {
                case UnifiedFilter.OUT_FOCUS_CIRCLE:
                    this.baseCircleRadius = this.circleRadius;
                    break;
                case UnifiedFilter.OUT_FOCUS_LINEAR:
                    this.baseLinearRadius = this.linearRadius;
                    break;
            }
        }

        /**
         * Only LINEAR has an angle, so only that type records a base radian.
         */
        public void  applyBaseRadian() {
            switch (this.type) {
                case UnifiedFilter.OUT_FOCUS_LINEAR:
                    this.baseLinearRadian = this.linearRadian;
                    break;
            }
        }

        /**
         * Moves the centre of the active shape to point and clears validated for every type, even
         * when no field changed.
         */
        public void update(Point point) {
            switch (type) {
                case UnifiedFilter.OUT_FOCUS_CIRCLE:
                    this.circleX = point.x;
                    this.circleY = point.y;
                    break;
                case UnifiedFilter.OUT_FOCUS_LINEAR:
                    this.linearX = point.x;
                    this.linearY = point.y;
                    break;
            }
            invalidate();
        }

        public void update(Point a, Point b) {
            // Uses the integer midpoint, truncated: a=(1,0), b=(4,0) gives centre (2,0).
            update(a, b, new Point((a.x + b.x) / 2, (a.y + b.y) / 2));
        }

        /**
         * Sets the shape's size, and for LINEAR its angle, from the two points, then moves the
         * centre to center.
         */
        public void update(Point a, Point b, Point center) {
            switch (type) {
                case UnifiedFilter.OUT_FOCUS_CIRCLE:
                    // Half the rounded distance: a=(0,0), b=(30,40) gives distance 50 and radius
                    // 25.0.
                    this.circleRadius = Math.round(Math.sqrt(Math.pow((a.x - b.x), 2) + Math.pow((a.y - b.y), 2))) / 2.0f;
                    break;
                case UnifiedFilter.OUT_FOCUS_LINEAR:
                    this.linearRadius = Math.round(Math.sqrt(Math.pow((a.x - b.x), 2) + Math.pow((a.y - b.y), 2))) * 0.5f;

                    // Vertical and horizontal pairs are handled first so the slope below never
                    // divides by zero; vertical gives π/2, horizontal gives π.
                    if (a.x == b.x) {
                        this.linearRadian = (float)(Math.PI * 0.5f);
                    } else if (a.y == b.y) {
                        this.linearRadian = (float)Math.PI;
                    } else {
                        // Angle of the negated slope: a=(0,0), b=(10,10) gives slope 1 and radian
                        // atan(-1) ≈ -0.785.
                        this.linearRadian = ((float) Math.atan((double) -1.0f * (((double) b.y - (double) a.y) / ((double) b.x - (double) a.x))));
                    }
                    break;
            }
            // This call is what clears validated for this method.
            this.update(center);
        }

        /**
         * Resizes the active shape by how far the point distance has moved from baseRange and, for
         * LINEAR, turns it by how far the angle has moved from baseAngle, both applied to the
         * stored base values; the centre is not moved.
         */
        public void updateRelatively(float baseRange, float baseAngle, Point a, Point b) {
            // Example: baseRange 80 with points now 50 apart gives dif -30, so base radius 100
            // becomes 70; at 20 apart it would be 40 and be raised to minimumRadius 50.
            float  dif    = (float)Math.round(Math.sqrt(Math.pow((a.x - b.x), 2) + Math.pow((a.y - b.y), 2))) - baseRange;

            switch (this.type) {
                case UnifiedFilter.OUT_FOCUS_CIRCLE:
                    this.circleRadius = this.baseCircleRadius + dif;
                    if (this.circleRadius < this.minimumRadius) {
                        this.circleRadius = this.minimumRadius;
                    }
                    break;
                case UnifiedFilter.OUT_FOCUS_LINEAR:
                    this.linearRadius = this.baseLinearRadius + dif;
                    if (this.linearRadius < this.minimumRadius) {
                        this.linearRadius = this.minimumRadius;
                    }

                    // atan(dx/dy) in double arithmetic: equal y values give 1/0 = infinity and
                    // π/2, equal x values give 1/±infinity = 0 and angle 0. The four-point
                    // overload uses the same formula for baseAngle, so difAngle measures a change
                    // in the line's direction.
                    float gradient = (float) Math.atan(1.0 / (((double) a.y - (double) b.y) / ((double) a.x - (double) b.x)));
                    float difAngle = gradient - baseAngle;

                    this.linearRadian = this.baseLinearRadian + difAngle;
                    break;
            }
        }

        /**
         * The first pair is the gesture start and the second its current state: a1=(0,0),
         * b1=(0,100) gives baseRange 100 and baseAngle 0.
         */
        public void updateRelatively(Point a1, Point b1, Point a2, Point b2) {
            float   baseRange = Math.round(Math.sqrt(Math.pow((a1.x - b1.x), 2) + Math.pow((a1.y - b1.y), 2)));
            double gradient = 1.0 / (((double) a1.y - (double) b1.y) / ((double) a1.x - (double) b1.x));
            updateRelatively(baseRange, (float) Math.atan(gradient), a2, b2);
        }

        @Override
        public HashMap<String, Float> getUpdatedMap() {
            // The base call returns the same map this method fills; keys written for the other
            // shape on earlier calls stay in it.
            super.getUpdatedMap();
            map.put("type", (float) type);
            map.put("intensity", intensity);

            switch (type) {
                // Radius is divided by the output width and the centre is made ROI-relative with y
                // flipped: output 1080x1440, ROI (0,0,1080,1440), radius 270 and circleY 360 give
                // radius 0.25 and centerY (1440-360)/1440 = 0.75.
                case UnifiedFilter.OUT_FOCUS_CIRCLE:
                    // sphere
                    // radius, x, y
                    map.put("radius",  circleRadius / outputSize.width); // width base
                    map.put("centerX", (circleX - outputRoI.x) / outputRoI.width); // range of 0.0 ~ 1.0
                    map.put("centerY", ((float) outputSize.height - (circleY + outputRoI.y)) / (float) outputRoI.height); // range of 0.0 ~ 1.0
                    break;
                case UnifiedFilter.OUT_FOCUS_LINEAR:
                    // linear
                    // radian, radius, x, y
                    map.put("radian",  linearRadian);
                    // Same normalization as the circle case; the radian passes through unchanged.
                    map.put("radius",  linearRadius / outputSize.width); // width base
                    map.put("centerX", (linearX - outputRoI.x) / outputRoI.width); // range of 0.0 ~ 1.0
                    map.put("centerY", ((float) outputSize.height - (linearY + outputRoI.y)) / (float) outputRoI.height); // range of 0.0 ~ 1.0
                    break;
            }
            return map;
        }

        public void log() {
            Log.e(TAG, "------------------------------------------------");
            Log.e(TAG, String.format("[OutFocusOption] log() -> sphere -> x : %.2f, y : %.2f, radius : %.2f", this.circleX, this.circleY, this.circleRadius));
            Log.e(TAG, String.format("[OutFocusOption] log() -> linear -> x : %.2f, y : %.2f, radius : %.2f, radian : %.2f", this.linearX, this.linearY, this.linearRadius, this.linearRadian));
            Log.e(TAG, String.format("[OutFocusOption] log() -> type : %d, intensity : %.2f", this.type, this.intensity));
            Log.e(TAG, "------------------------------------------------");
        }
    }

    /**
     * vignette type filter option
     */
    public static class VignettingOption extends Option {
        public int   type    = UnifiedFilter.VIGNETTING_OFF;
        /**
         * Zero in centerX, centerY, width or height means unset, and getUpdatedMap substitutes the
         * ROI centre or full ROI extent.
         */
        public float centerX = 0.0f;
        public float centerY = 0.0f;
        public float width   = 0.0f;
        public float height  = 0.0f;
        public float intensity = 1.0f;
        public UnifiedFilterGeometry.Size outputSize = null;
        public UnifiedFilterGeometry.Rect outputRoI  = null;

        public Option clone() {
            VignettingOption copy = new VignettingOption();
            copy.centerX = this.centerX;
            copy.centerY = this.centerY;
            copy.width = this.width;
            copy.height = this.height;
            copy.type = this.type;
            copy.outputSize = this.outputSize;
            copy.outputRoI = this.outputRoI;
            copy.intensity = this.intensity;
            return copy;
        }

        /**
         * Picks a type from 0 to 10 inclusive, since floor(random*11) stays below 11; other fields
         * are unchanged.
         */
        public void randomize() {
            this.type = (int)Math.floor(Math.random() * 11.0);
        }

        @Override
        public HashMap<String, Float> getUpdatedMap() {
            super.getUpdatedMap();

            map.put("type", (float) type);
            // Unset values become 0.5 for the centre and 1.0 for the size; otherwise they are
            // normalized to the ROI, e.g. width 540 over an ROI 1080 wide gives 0.5, with y
            // flipped as in OutFocusOption.
            map.put("centerX", Float.compare(centerX, 0.0f) == 0 ? 0.5f : (centerX - outputRoI.x) / (float) outputRoI.width);
            map.put("centerY", Float.compare(centerY, 0.0f) == 0 ? 0.5f : ((float) outputSize.height - (centerY + outputRoI.y)) / (float) outputRoI.height);
            map.put("width", Float.compare(width, 0.0f) == 0 ? 1.0f : width / (float) outputRoI.width);
            map.put("height", Float.compare(height, 0.0f) == 0 ? 1.0f : height / (float) outputRoI.height);
            map.put("intensity", intensity);

            return map;
        }
    }

    public static class AdjustOption extends Option {

        public int   type = UnifiedFilter.ADJUST_OFF;
        public float intensity = 1.0f;
        public float brightness = 0.0f;
        public float contrast = 0.0f;
        public float saturation = 0.0f;
        public int autoLevel = 0;
        public int whiteBalance = 0;

        public Option clone() {
            AdjustOption copy = new AdjustOption();
            copy.type            = this.type;
            copy.intensity       = this.intensity;
            copy.brightness      = this.brightness;
            copy.contrast        = this.contrast;
            copy.saturation      = this.saturation;
            copy.autoLevel       = this.autoLevel;
            copy.whiteBalance    = this.whiteBalance;
            return copy;
        }

        @Override
        public HashMap<String, Float> getUpdatedMap() {
            // All seven keys are rewritten each call, the integer fields widened to float.
            super.getUpdatedMap();

            // type, intensity, brightness, contrast, saturation, autoLevel, whiteBalance
            map.put("type", (float) type);
            map.put("intensity", intensity);
            map.put("brightness", brightness);
            map.put("contrast", contrast);
            map.put("saturation", saturation);
            map.put("autoLevel", (float) autoLevel);
            map.put("whiteBalance", (float) whiteBalance);

            return map;
        }
    }

    public boolean debug = false;

    /**
     * Cleared by reset and by updateMatrix() when a matrix entry changes; set only by validate.
     */
    public boolean validated = false;

    // current filter
    public UnifiedFilterItem currentFilter = UnifiedFilterItem.ORIGINAL;

    // filter specific options
    public HashMap<UnifiedFilterItem, Option> options = new HashMap<>();
    /**
     * Typed options kept outside the options map; reset and copy tie the out-focus and vignetting
     * ones to this object's outputSize and outputRoI.
     */
    public OutFocusOption  outfocusOption;
    public VignettingOption vignettingOption;
    public AdjustOption adjustOption;

    /**
     * displayOrientation 0 or 2 makes updateInputRoI invert its ratios; aspectRatioMode selects
     * what getAspectRatio returns.
     */
    public int inputFlipFlag;
    public int orientation;
    public int displayOrientation;
    public int aspectRatioMode;

    public UnifiedFilterGeometry.Size inputSize         ; // 현재 넘어오는 input frame 의 실제 사이즈
    public UnifiedFilterGeometry.Size internalSize      ; // input frame 이 filter 내부에서 가공되기 위한 사이즈
    public UnifiedFilterGeometry.Size outputSize        ; // filter 에 의해 이미지가 가공되어 만들어진 데이터의 사이즈

    public UnifiedFilterGeometry.Rect inputRoI; // camera/preview 로 부터 들어온 input frame 에 대한 roi
    public UnifiedFilterGeometry.Rect outputRoI; // filter 에 의해 이미지가 가공되어 만들어진 데이터의 roi
    public UnifiedFilterGeometry.Rect captureRoI; // roi of image captured by camera

    /**
     * matrix is the committed 4x4 transform and matrixBuffer the staged one written by
     * updateMatrix(int, int); both hold 16 floats as Matrix4f.getArray lays them out.
     */
    public float[] matrix;
    public float[] matrixBuffer;

    public UnifiedFilterRenderParameter() {
        reset();
    }

    /**
     * initialize parameters and sub-objects
     */
    public void reset() {
        this.validated = false;
        this.debug = false;
        this.currentFilter = UnifiedFilterItem.ORIGINAL;

        // Options are created before the sizes so the chained assignments below can link them.
        this.outfocusOption = new OutFocusOption();
        this.vignettingOption = new VignettingOption();
        this.adjustOption = new AdjustOption();

        this.inputFlipFlag = 0;
        this.orientation = 0;
        this.displayOrientation = 2; // portrait
        this.aspectRatioMode = 2; // 4:3

        this.inputSize      = new UnifiedFilterGeometry.Size(0, 0);
        this.internalSize   = new UnifiedFilterGeometry.Size(0, 0);
        // One Size object is shared by this parameter and both options, so mutating its fields
        // updates all three, while assigning a new object to only one of them would split them.
        this.outputSize     = this.outfocusOption.outputSize = this.vignettingOption.outputSize = new UnifiedFilterGeometry.Size(0, 0);

        this.inputRoI = new UnifiedFilterGeometry.Rect(0, 0, 0, 0);
        // Same sharing for outputRoI, which updateOutputRoI mutates in place.
        this.outputRoI = this.outfocusOption.outputRoI = this.vignettingOption.outputRoI = new UnifiedFilterGeometry.Rect(0, 0, 0, 0);
        this.captureRoI = new UnifiedFilterGeometry.Rect(0, 0, 0, 0);

        resetOptions();
        resetMatrix();
    }

    public void resetOptions() {
        options.clear();
        // Only filters whose parameters field is non-null get an entry, so
        // getOptionOfCurrentFilter returns null for the rest.
        for (int i = 0; i < UnifiedFilterItem.filters.length; i++) {
            if (UnifiedFilterItem.filters[i].parameters != null) {
                options.put(UnifiedFilterItem.filters[i], new Option());
            }
        }
    }

    public void resetMatrix() {
        // Identity: ones at indices 0, 5, 10 and 15, the diagonal of the 4x4 array.
        this.matrix = new float[16];
        for (int i = 0; i < 16; i++) {
            this.matrix[i] = 0.0f;
        }
        this.matrix[15] = 1.0f;
        this.matrix[10] = 1.0f;
        this.matrix[5] = 1.0f;
        this.matrix[0] = 1.0f;
        // A separate array, so staged writes can later be compared against matrix.
        this.matrixBuffer = matrix.clone();
    }

    public void validate() {
        this.validated = true;
    }
    public void invalidate() {
        this.validated = false;
    }

    public Option getOptionOfCurrentFilter() {
        return options.get(currentFilter);
    }

    /**
     * copy the values of renderParameter into bridge
     * @param renderParameter origin instance
     * @param bridge destination instance
     * @return bridge instance
     */
    public static UnifiedFilterRenderParameter copy(UnifiedFilterRenderParameter renderParameter, UnifiedFilterRenderParameter bridge) {
        bridge.debug = renderParameter.debug;
        bridge.currentFilter = renderParameter.currentFilter;

        // Per-filter Option objects are shared by reference, so editing one through the copy also
        // changes the source; the three typed options are cloned instead.
        bridge.options.clear();
        for(Map.Entry<UnifiedFilterItem, Option> entry: renderParameter.options.entrySet()) {
            bridge.options.put(entry.getKey(), entry.getValue());
        }

        // Re-linked below to the bridge's own outputSize and outputRoI so they stop pointing at
        // the source's objects.
        bridge.outfocusOption = (OutFocusOption)renderParameter.outfocusOption.clone();
        bridge.vignettingOption = (VignettingOption)renderParameter.vignettingOption.clone();
        bridge.adjustOption = (AdjustOption)renderParameter.adjustOption.clone();
        bridge.inputFlipFlag = renderParameter.inputFlipFlag;
        bridge.orientation = renderParameter.orientation;
        bridge.aspectRatioMode = renderParameter.aspectRatioMode;

        bridge.inputSize         = new UnifiedFilterGeometry.Size(renderParameter.inputSize);
        bridge.internalSize      = new UnifiedFilterGeometry.Size(renderParameter.internalSize);
        // Fresh objects built from the source values, shared inside the bridge the same way reset
        // shares them.
        bridge.outputSize        = bridge.outfocusOption.outputSize = bridge.vignettingOption.outputSize = new UnifiedFilterGeometry.Size(renderParameter.outputSize);

        bridge.inputRoI = new UnifiedFilterGeometry.Rect(renderParameter.inputRoI);
        bridge.outputRoI = bridge.outfocusOption.outputRoI = bridge.vignettingOption.outputRoI = new UnifiedFilterGeometry.Rect(renderParameter.outputRoI);
        bridge.captureRoI = new UnifiedFilterGeometry.Rect(renderParameter.captureRoI);

        // Cloned so staging on either instance does not reach the other.
        bridge.matrix = renderParameter.matrix.clone();
        bridge.matrixBuffer = renderParameter.matrixBuffer.clone();

        return bridge;
    }

    /**
     * The new instance is first set up by reset, so fields copy does not assign keep their reset
     * values.
     */
    public UnifiedFilterRenderParameter clone() {
        return copy(this, new UnifiedFilterRenderParameter());
    }

    public void takeSnapshot() {
        snapshots.add(this.clone());
    }
    /**
     * Restores the oldest snapshot and drops it; with none taken, ArrayList.remove(0) throws
     * IndexOutOfBoundsException.
     */
    public void loadSnapshot() {
        copy(snapshots.remove(0), this);
    }

    /**
     * Copies each entry that differs by Float.compare and clears validated; an unchanged buffer
     * leaves validated as it was.
     */
    public void updateMatrix() {
        for (int i = 0; i < 16; i++) {
            if (Float.compare(matrix[i], matrixBuffer[i]) != 0) {
                invalidate();
                matrix[i] = matrixBuffer[i];
            }
        }
    }

    /**
     * Stages a flip and rotation about the texture centre (0.5, 0.5) into matrixBuffer;
     * updateMatrix() must run afterwards to commit it.
     */
    public void updateMatrix(int flipFlag, int rotationDegree) {
        // Bit 0 mirrors horizontally; vertical scale is -1 unless bit 1 is set, so flipFlag 0
        // mirrors vertically and 2 does not.
        float scaleH = (flipFlag & 1) > 0 ? -1.0f : 1.0f;
        float scaleV = (flipFlag & 2) > 0 ? 1.0f : -1.0f;
        // At 90 or 270 degrees the axes trade places, so the two scales are swapped with them.
        if (rotationDegree == 90 || rotationDegree == 270) {
            float dummy = scaleV; scaleV = scaleH; scaleH = dummy;
        }
        Matrix4f transform = new Matrix4f();
        transform.loadIdentity();
        // Matrix4f post-multiplies each step, so a coordinate is shifted by -0.5, rotated by
        // -rotationDegree, scaled, then shifted back: with flipFlag 0 and 0 degrees, (0.2, 0.3)
        // maps to (0.2, 0.7).
        transform.translate(0.5f, 0.5f, 0.0f);
        transform.scale(scaleH, scaleV, 1.0f);
        transform.rotate(-rotationDegree, 0.0f, 0.0f, 1.0f);
        transform.translate(-0.5f, -0.5f, 0.0f);
        System.arraycopy(transform.getArray(), 0, matrixBuffer, 0, 16);
    }

    /**
     * Input ROI first, then output ROI, then both are logged.
     */
    public void updateRoI() {
        updateInputRoI();
        updateOutputRoI();
        log();
    }

    /**
     * Centres the largest crop of inputSize having the target aspect ratio.
     */
    public void updateInputRoI() {
        float aspectRatio = getAspectRatio();
        float inputRoIRatio = (float)inputSize.width / (float)inputSize.height;
        float outputRoIRatio = (float)outputSize.width / (float)outputSize.height;
        if (this.displayOrientation == 0 || this.displayOrientation == 2) {
            aspectRatio = 1.0f / aspectRatio;
            outputRoIRatio = 1.0f / outputRoIRatio;
        }

        // Example: input 1920x1080, output 1080x1440, displayOrientation 2, ASPECTRATIOMODE_4TO3:
        // 3/4 becomes 4/3 and 0.75 becomes 1.333; input ratio 1.778 is larger, so height 1080,
        // width 1440, x 240, y 0.
        if (inputRoIRatio > outputRoIRatio) {
            inputRoI.height = inputSize.height;
            inputRoI.width  = (int)((float)inputRoI.height * aspectRatio);
        } else {
            inputRoI.width  = inputSize.width;
            inputRoI.height = (int)((float)inputRoI.width / aspectRatio);
        }

        inputRoI.x = (inputSize.width  - inputRoI.width)  / 2;
        inputRoI.y = (inputSize.height - inputRoI.height) / 2;
    }

    /**
     * Fits the target ratio inside outputSize, centred, without the orientation inversion: output
     * 1080x1920 with ratio 0.75 against 0.5625 keeps width 1080, height 1440, y 240.
     */
    public void updateOutputRoI() {
        float aspectRatio = getAspectRatio();
        float outputRoIRatio = (float)outputSize.width / (float)outputSize.height;

        if (aspectRatio > outputRoIRatio) {
            outputRoI.width  = outputSize.width;
            outputRoI.height = (int)((float)outputRoI.width / aspectRatio);
        } else {
            outputRoI.height = outputSize.height;
            outputRoI.width  =(int)((float)outputRoI.height * aspectRatio);
        }

        outputRoI.x = (outputSize.width - outputRoI.width) / 2;
        outputRoI.y = (outputSize.height - outputRoI.height) / 2;
    }

    /**
     * Same fit as updateOutputRoI but returned as a new Rect, leaving outputRoI and the options
     * sharing it untouched.
     */
    public UnifiedFilterGeometry.Rect getPortraitOutputRoI() {
        UnifiedFilterGeometry.Rect _outputRoI = new UnifiedFilterGeometry.Rect(0, 0, 0, 0);
        float aspectRatio = getAspectRatio();
        float outputRoIRatio = (float)outputSize.width / (float)outputSize.height;

        if (outputRoIRatio > aspectRatio) {
            _outputRoI.height = outputSize.height;
            _outputRoI.width = (int)((float)_outputRoI.height * aspectRatio);
        } else {
            _outputRoI.width  = outputSize.width;
            _outputRoI.height = (int)((float)_outputRoI.width / aspectRatio);
        }

        _outputRoI.x = (outputSize.width - _outputRoI.width) / 2;
        _outputRoI.y = (outputSize.height - _outputRoI.height) / 2;

        return _outputRoI;
    }

    /**
     * Scales outputRoI uniformly to fit the viewport and centres it: viewport 1080x2340 with ROI
     * 1080x1440 gives ratio 0.46 below 0.75, scale 1.0 and Rect (0, 450, 1080, 1440).
     */
    public UnifiedFilterGeometry.Rect getScaledOutputRoI(int viewportWidth, int viewportHeight) {
        float surfaceRatio   = (float)viewportWidth / (float)viewportHeight;
        float outputSizeRatio = (float)outputRoI.width / (float)outputRoI.height;
        float scale;

        if (surfaceRatio < outputSizeRatio) {
            scale = (float)viewportWidth / outputRoI.width;
        } else {
            scale = (float)viewportHeight / outputRoI.height;
        }

        float outputRoIScaledWidth  = scale * (float)outputRoI.width;
        float outputRoIScaledHeight = scale * (float)outputRoI.height;

        UnifiedFilterGeometry.Rect scaledOutputRoI = new UnifiedFilterGeometry.Rect(
                (int)(viewportWidth * 0.5f - outputRoIScaledWidth * 0.5f),
                (int)(viewportHeight * 0.5f - outputRoIScaledHeight * 0.5f),
                (int)outputRoIScaledWidth,
                (int)outputRoIScaledHeight
        );

        return scaledOutputRoI;
    }

    /**
     * Width over height: portrait modes below 1, landscape above 1; any other mode uses
     * outputSize, which is 0x0 after reset and yields NaN from 0f/0f.
     */
    public float getAspectRatio() {
        switch(aspectRatioMode) {
            case UnifiedFilter.ASPECTRATIOMODE_1TO1:
                return 1.0f;
            case UnifiedFilter.ASPECTRATIOMODE_3TO2:
                return (2.0f / 3.0f);
            case UnifiedFilter.ASPECTRATIOMODE_4TO3:
                return (3.0f / 4.0f);
            case UnifiedFilter.ASPECTRATIOMODE_16TO9:
                return (9.0f / 16.0f);
            case UnifiedFilter.ASPECTRATIOMODE_3TO2_LANDSCAPE:
                return (3.0f / 2.0f);
            case UnifiedFilter.ASPECTRATIOMODE_4TO3_LANDSCAPE:
                return (4.0f / 3.0f);
            case UnifiedFilter.ASPECTRATIOMODE_16TO9_LANDSCAPE:
                return (16.0f / 9.0f);
            default:
                return (float)outputSize.width / (float)outputSize.height;
        }
    }

    public void log() {
        Log.e(TAG, "------------------------------------------------");
        Log.e(TAG, "[RenderParameter] log() (java)");
        Log.e(TAG, String.format("[RenderParameter] log() -> inputSize : (%d, %d)",      this.inputSize.width, this.inputSize.height));
        Log.e(TAG, String.format("[RenderParameter] log() -> inputRoI : (%d, %d, %d, %d)", this.inputRoI.x, this.inputRoI.y, this.inputRoI.width, this.inputRoI.height));
        Log.e(TAG, String.format("[RenderParameter] log() -> outputSize : (%d, %d)",      this.outputSize.width, this.outputSize.height));
        Log.e(TAG, String.format("[RenderParameter] log() -> outputRoI : (%d, %d, %d, %d)", this.outputRoI.x, this.outputRoI.y, this.outputRoI.width, this.outputRoI.height));
        Log.e(TAG, "------------------------------------------------");
    }
}
