// Stand-in for the encoders library: where an object encoder writes fields.
package T;

import java.io.IOException;

public interface e_2 {
    e_2 a(c_2 field, long value) throws IOException;

    e_2 c(c_2 field, Object value) throws IOException;
}
