// Stand-in for the encoders library: marks an encoder configuration.
package U;

public interface a {
}
