/*
 * Builds and holds third-party platform objects from the run configuration. init walks the
 * configured list, creates each entry by reflection and appends it to a list in config order.
 * Lookups then scan that list by each platform's getName. A failure to load or construct any
 * platform throws a RuntimeException, so init stops at the first bad entry.
 */
package com.tellano.engine.thirdplatform;

import com.tellano.engine.TellanoRunConfig;
import com.tellano.engine.manager.Manager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ThirdPlatformManager implements Manager {

    /**
     * Names are not checked for uniqueness, and release leaves the list intact.
     */
    private List<ThirdPlatform> platformList = new ArrayList<ThirdPlatform>();
    
    
    @Override
    public void init(TellanoRunConfig config) {
        for (ThirdPlatformConfig tpConfig : config.getThirdPlatformList()) {
            initThirdPlatform(tpConfig);
        }
    }


    @Override
    public void release() {
        
    }
    
    
    @SuppressWarnings("unchecked")
    public void initThirdPlatform(ThirdPlatformConfig config) {
        try {
            // The config name is a simple class name in this package, e.g. "Foo" loads
            // com.tellano.engine.thirdplatform.Foo.
            Class<?> thirdPlatformClass = 
                    Class.forName("com.tellano.engine.thirdplatform." + config.getName());
            // The class must declare a constructor that takes exactly one Map, as
            // BaseThirdPlatform does. The cast is unchecked, so a class that is not a
            // ThirdPlatform fails on assignment inside the try.
            Constructor<? extends ThirdPlatform> constructor = (Constructor<? extends ThirdPlatform>) 
                    thirdPlatformClass.getDeclaredConstructor(Map.class);
            ThirdPlatform platform = 
                    constructor.newInstance(config.getParamMap());
            platformList.add(platform);
        } catch (Exception e) {
            e.printStackTrace();
            // The cause is printed but not chained, so the thrown exception carries only the
            // config name.
            throw new RuntimeException("Cannot init this Platform : " + config.getName());
        }
    }
    
    
    public boolean isThirdPlatformEnabled(String platformName) {
        return getThirdPlatformByName(platformName) != null;
    }
    
    
    public ThirdPlatform getThirdPlatformByName(String platformName) {
        ThirdPlatform result = null;
        for (ThirdPlatform platform : platformList) {
            // The compare uses case-sensitive equals, and the first match wins; a platform whose
            // getName returns null throws here.
            if (platform.getName().equals(platformName)) {
                result = platform;
                break;
            }
        }
        return result;
    }
    
    
    /**
     * Builds a new list on each call, in the order the platforms were added.
     */
    public List<String> getEnabledThirdPlatformNames() {
        List<String> result = new ArrayList<String>();
        for (ThirdPlatform platform : platformList) {
            result.add(platform.getName());
        }
        return result;
    }

}
