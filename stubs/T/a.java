// Stand-in for the encoders library: writes an object as one value.
package T;

import java.io.IOException;

public interface a {
    void a(Object obj, g context) throws IOException;
}
