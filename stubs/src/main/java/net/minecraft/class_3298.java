// Stand-in for Minecraft 1.21.4 class_3298 (Resource): one resource file, opened on demand.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class class_3298 {
    private final URL url;

    public class_3298(URL url) { this.url = url; }

    public InputStream method_14482() throws IOException { return url.openStream(); }
}
