/*
 * Gives ThirdPlatform implementations a shared constructor that keeps the given parameter map, and
 * answers getParam with a lookup in that map.
 */
package com.tellano.engine.thirdplatform;

import java.util.Map;

public abstract class BaseThirdPlatform implements ThirdPlatform {

    protected Map<String, String> paramMap;
    
    public BaseThirdPlatform(Map<String, String> paramMap) {
        this.paramMap = paramMap;
    }


    public String getParam(String key) {
        return paramMap.get(key);
    }

}
