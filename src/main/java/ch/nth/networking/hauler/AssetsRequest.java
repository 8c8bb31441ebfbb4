package ch.nth.networking.hauler;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import ch.nth.android.utils.appcontext.AppContext;

import java.io.IOException;
import java.io.InputStream;

/**
 * This request encapsulates loading data from the assets folder.
 */
public class AssetsRequest extends Request {

  private static final String TAG = "AssetsRequest";

  /**
   * Creates an assets request that can be used in {@link Hauler#get(Parser, ch.nth.networking.hauler.Request[])}
   * @param filePath the file in the assets folder to load
   * @return an instance of {@link ch.nth.networking.hauler.AssetsRequest}
   */
  public static AssetsRequest create(String filePath) {
    return new AssetsRequest(filePath);
  }

  /**
   * @deprecated Please use {@link #create(String)}.
   */
  @Deprecated
  public static AssetsRequest create(Context context, String filePath) {
    return new AssetsRequest(filePath);
  }

  private final String mFilePath;

  private AssetsRequest(String filePath) {
    mFilePath = filePath;
  }

  @Override
  public <T> Result<T> execute(Parser<T> parser) {
    T data = null;
    Throwable error = null;

    try {
      long requestStart = SystemClock.elapsedRealtime();
      data = requestFromAssets(parser);
      long requestEnd = SystemClock.elapsedRealtime();
      HaulerLog.i("[%s] assets request duration - %dms", getPrintableMarker(), requestEnd - requestStart);
    } catch (Exception e) {
      HaulerLog.exception(e, "[%s] assets failed", getPrintableMarker());
      error = e;
    }

    Result<T> result = new Result<T>();
    result.setData(data);
    result.addRequestInfo(new SimpleRequestInfo(TAG, error));
    return result;
  }

  /**
   * Validation runs inside execute's try, so these exceptions become result errors as well.
   */
  private <T> T requestFromAssets(Parser<T> parser) throws Exception {
    if(parser == null) {
      throw new IllegalArgumentException("parser == null");
    }

    // A null or empty path is rejected before any asset access.
    if(TextUtils.isEmpty(mFilePath)) {
      throw new IllegalArgumentException("path == null");
    }

    InputStream inputStream = null;

    try {
      Context context = AppContext.get();
      inputStream = context.getAssets().open(mFilePath);
      // The parser must read everything before returning, because the stream is closed in finally
      // whatever the outcome.
      return parser.parse(inputStream);
    } finally {
      if(inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          // do nothing
        }
      }
    }
  }
}
