import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Receives a response's headers, content type, length and body stream, with begin and end hooks.
 */
interface ResponseListener {
  void receive(Hashtable headers, String contentType, long wbLen, InputStream wbIs) throws
      IOException;
  void begin();
  void end();
}
