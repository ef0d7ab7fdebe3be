// Stand-in for PictureSelector 2.x (engine.ImageEngine): how the picker's own screens load images. The
// platform picker used here draws its own and calls no member of it, so it has none.
package com.luck.picture.lib.engine;

public interface ImageEngine {
}
