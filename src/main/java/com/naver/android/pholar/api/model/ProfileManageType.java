/*
 * Kinds of profile management, each carrying an int code; Jackson reads them from JSON numbers
 * through forValue.
 */
package com.naver.android.pholar.api.model;

import org.codehaus.jackson.annotate.JsonCreator;

public enum ProfileManageType {
    NONE(0),        // 미설정
    OFFICIAL(1),    // 운영자
    PHOLARGRAPHER(2),   // 포라그래퍼
    TRAVELER(3);    // 여행자

    private int type;

    public int getType() {
        return type;
    }

    ProfileManageType(int type) {
        this.type = type;
    }

    /**
     * Jackson calls this for JSON ints. Codes 0 to 3 map to the four constants, and any other
     * code, such as 9 or -1, falls back to NONE. The cases are literals, not calls to getType, so
     * a new constant must be added here as well.
     */
    @JsonCreator
    public static ProfileManageType forValue(int type) {
        switch (type) {
            case 0: return NONE;
            case 1: return OFFICIAL;
            case 2: return PHOLARGRAPHER;
            case 3: return TRAVELER;
        }
        return NONE;
    }
}
