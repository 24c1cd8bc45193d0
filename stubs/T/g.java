// Stand-in for the encoders library: where a value encoder writes its value.
package T;

import java.io.IOException;

public interface g {
    g b(String value) throws IOException;

    g d(boolean value) throws IOException;
}
