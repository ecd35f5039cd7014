package pro.obvarel.client.rest.http.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {
  /**
   * the underlying RequestBody
   */
  protected RequestBody body;

  /**
   * the progress listener
   */
  protected ProgressListener listener;

  /**
   * forwarding sink used to gain access to the number of bytes written
   */
  protected ProgressSink progressSink;

  /**
   * the Listener will learn about the transfer progress
   */
  public interface ProgressListener {
    void onRequestProgress(long bytesWritten, long contentLength);
  }

  /**
   * Create a ProgressRequestBody
   *
   * @param body     not null requestBody object
   * @param listener not null Listener
   */
  public ProgressRequestBody(RequestBody body, ProgressListener listener) {
    this.body = body;
    this.listener = listener;
  }

  @Override
  public MediaType contentType() {
    return body.contentType();
  }

  @Override
  public long contentLength() throws IOException {
    // return -1 if content length is unknown
    return body.contentLength();
  }

  @Override
  public void writeTo(BufferedSink sink) throws IOException {
    // A new counting sink is made on each write, so a repeated writeTo starts counting from zero.
    progressSink = new ProgressSink(sink);
    BufferedSink bufferedSink = Okio.buffer(progressSink);
    body.writeTo(bufferedSink);
    // Flushing pushes the buffered bytes through the counting sink, which reports the final
    // progress before returning.
    bufferedSink.flush();
  }

  /**
   * a sink decorator to retrieve the transfer progress
   */
  protected final class ProgressSink extends ForwardingSink {

    private long bytesWritten = 0;

    public ProgressSink(Sink delegate) {
      super(delegate);
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
      super.write(source, byteCount);

      bytesWritten += byteCount;
      // Called after each chunk with the running total. contentLength is asked again each time and
      // is -1 when unknown.
      listener.onRequestProgress(bytesWritten, contentLength());
    }
  }
}
