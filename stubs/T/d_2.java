// Stand-in for the encoders library: writes an object's fields.
package T;

import java.io.IOException;

public interface d_2 {
    void a(Object obj, e_2 context) throws IOException;
}
