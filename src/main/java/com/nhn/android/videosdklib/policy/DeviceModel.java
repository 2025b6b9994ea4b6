/*
 * Parses one device blacklist entry from a JSON object and tests whether a device model name and
 * SDK version match it. The constructor reads the model, modelType, version and versionType keys
 * independently, each in its own try, so a missing or mistyped key keeps that field's default:
 * null model, EXACT, -1 and EQUAL. Unknown type strings also fall back to EXACT and EQUAL.
 * contains requires the model test to pass before the version comparison decides the result.
 */
package com.nhn.android.videosdklib.policy;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceModel {
    private static final String JSON_MODEL = "model";
    private static final String JSON_MODELTYPE = "modelType";
    private static final String JSON_VERSION = "version";
    private static final String JSON_VERSIONTYPE = "versionType";
    private static final String MODELTYPE_INCLUDE = "include";
    private static final String MODELTYPE_EXACT = "exact";
    private static final String VERSIONTYPE_LOWER = "lower";
    private static final String VERSIONTYPE_UPPER = "upper";
    private static final String VERSIONTYPE_EQUAL = "equal";
    private static final String VERSIONTYPE_EQUAL_LOWER = "equalLower";
    private static final String VERSIONTYPE_EQUAL_UPPER = "equalUpper";

    public String model;
    public ModelType modelType = ModelType.EXACT;
    public int version = -1;
    public VersionType versionType = VersionType.EQUAL;

    public enum ModelType {
        INCLUDE, EXACT
    }

    public enum VersionType {
        LOWER, UPPER, EQUAL, EQUAL_LOWER, EQUAL_UPPER
    }

    public DeviceModel(JSONObject jsonObj) {
        try {
            // The model is stored in lower case, and contains lowercases its input too, so model
            // matching ignores case.
            model = jsonObj.getString(JSON_MODEL);
            if (model != null) {
                model = model.toLowerCase();
            }
        } catch (JSONException e) {
        }
        try {
            String newModelType = jsonObj.getString(JSON_MODELTYPE);
            if (MODELTYPE_INCLUDE.equals(newModelType)) {
                modelType = ModelType.INCLUDE;
            } else if (MODELTYPE_EXACT.equals(newModelType)) {
                modelType = ModelType.EXACT;
            } else {
                modelType = ModelType.EXACT;
            }
        } catch (JSONException e) {
        }
        try {
            version = jsonObj.getInt(JSON_VERSION);
        } catch (JSONException e) {
        }
        try {
            String newVersionType = jsonObj.getString(JSON_VERSIONTYPE);
            if (VERSIONTYPE_EQUAL_LOWER.equals(newVersionType)) {
                versionType = VersionType.EQUAL_LOWER;
            } else if (VERSIONTYPE_EQUAL_UPPER.equals(newVersionType)) {
                versionType = VersionType.EQUAL_UPPER;
            } else if (VERSIONTYPE_EQUAL.equals(newVersionType)) {
                versionType = VersionType.EQUAL;
            } else if (VERSIONTYPE_UPPER.equals(newVersionType)) {
                versionType = VersionType.UPPER;
            } else if (VERSIONTYPE_LOWER.equals(newVersionType)) {
                versionType = VersionType.LOWER;
            } else {
                versionType = VersionType.EQUAL;
            }
        } catch (JSONException e) {
        }
    }

    public boolean contains(String newModel, int newVersion) {
        // An empty name or a negative version on either side means no match, and this includes the
        // -1 default when the JSON had no version, so an incomplete entry never blacklists a
        // device.
        if (TextUtils.isEmpty(newModel) || newVersion < 0 || TextUtils.isEmpty(this.model) || this.version < 0) {
            return false;
        }

        newModel = newModel.toLowerCase();

        boolean modelContain = false;
        switch (modelType) {
            case INCLUDE:
                // INCLUDE is a substring test: an entry model "sm-g9" matches the device name
                // "SM-G900F" after lowercasing.
                modelContain = newModel.contains(this.model);
                break;
            case EXACT:
                // EXACT needs the whole lowercased string to be equal, so "sm-g9" does not match
                // "sm-g900f".
                modelContain = newModel.compareTo(this.model) == 0 ? true : false;
                break;
        }

        if (!modelContain)
            return false;

        boolean versionContain = false;
        // The device version is compared against the entry's version: with version 21 and
        // EQUAL_LOWER, SDK 19 and 21 match but 23 does not, while LOWER would also exclude 21.
        switch (this.versionType) {
            case LOWER:
                versionContain = newVersion < this.version ? true : false;
                break;
            case UPPER:
                versionContain = newVersion > this.version ? true : false;
                break;
            case EQUAL:
                versionContain = newVersion == this.version ? true : false;
                break;
            case EQUAL_LOWER:
                versionContain = newVersion <= this.version ? true : false;
                break;
            case EQUAL_UPPER:
                versionContain = newVersion >= this.version ? true : false;
                break;
        }

        return versionContain;
    }
}
