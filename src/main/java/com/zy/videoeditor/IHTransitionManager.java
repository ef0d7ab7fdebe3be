/*
 * Lazily created single instance that exposes a fixed, ordered list of transition effect names,
 * looked up by index.
 */
package com.zy.videoeditor;

public class IHTransitionManager {

    private static IHTransitionManager manager= null;

    /**
     * Array position is the index used by transitionNameAtIndex; the list holds 58 names.
     */
    private String transitions[] = null;

    private IHTransitionManager(){
        transitions = new String[]{
                "cube",
                "morph",
                "crosszoom",
                "swap",
                "squareswipe",
                "slide",
                "simpleflip",
                "pinwheel",
                "powerdisformation",
                "polkaDotsCurtain",
                "kalerdoscope",
                "doomscreen",
                "starwipe",
                "potleaf",
                "glitch",
                "dreamyzoom",
                "tilewaveBottomToTop",
                "tilescanline",
                "dreamy",
                "advancedmosaic",
                "swirl",
                "defocusBlur",
                "colourDistance",
                "dissolve",
                "hsvfade",
                "fold",
                "linearblur",
                "pixelize",
                "randomsquares",
                "pagecurl",
                "polkadots",
                "finalGaussianNoise",
                "mosaiczoom",
                "radial",
                "butterflyWaveScrawler",
                "crazyparametricfun",
                "ripple",
                "flash",
                "flyeye",
                "doorway",
                "circleopen",
                "fadecolor",
                "fadewhite",
                "fademerge",
                "heartwipe",
                "dispersionblur",
                "invertedPagecurl",
                "waterdrop",
                "stereoViewerToy",
                "wipeup",
                "circlecrop",
                "reveal",
                "puzzleright",
                "warpfade",
                "bounce",
                "atmosphericSlidershow",
                "luminancemelt",
                "crosshatch"
        };
    }

    public int transitionCount(){
        return transitions.length;
    }

    /**
     * The index must lie in 0..transitionCount()-1; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public String transitionNameAtIndex(int index){
        return transitions[index];
    }

    /**
     * Creates the instance on the first call, and every later call returns that same object.
     */
    public static IHTransitionManager SharedTrans(){
        if(manager == null){
            manager = new IHTransitionManager();
        }
        return manager;
    }
}
