package com.squareup.okhttp;

/**
 * Immutable options, compared by value across all three fields. The defaults are no cache
 * fallback, CALLBACK_NORMAL and auto-consume on.
 */
public class OkHttpClientOptions {

  public static final int CALLBACK_NORMAL = 0;
  /**
   * Policies must stay CALLBACK_NORMAL to CALLBACK_CACHE_FIRST_REDELIVER_NETWORK. Builder.callbackPolicy
   * accepts only that range, so a new policy needs that check widened.
   */
  public static final int CALLBACK_CACHE_FIRST_DO_NOT_REDELIVER = 1;
  public static final int CALLBACK_CACHE_FIRST_REDELIVER_NETWORK = 2;

  private final boolean mFallbackToCacheOnError;
  private final int mCallbackPolicy;
  private final boolean mAutoConsumeResponseIfNoRedelivery;


  private static final OkHttpClientOptions defaultOptions;

  static {

    // This instance is shared. Its fields are final, so derive variants through newBuilder
    // instead.
    defaultOptions = new OkHttpClientOptions.Builder().build();
  }


  /**
   * The shared {@link OkHttpClientOptions} instance built with the builder's default settings.
   *
   * @return The default {@link OkHttpClientOptions} instance.
   */
  public static OkHttpClientOptions defaultOptions() {

    return defaultOptions;
  }


  OkHttpClientOptions(Builder builder) {

    mFallbackToCacheOnError = builder.mFallbackToCacheOnError;
    mCallbackPolicy = builder.mCallbackPolicy;
    mAutoConsumeResponseIfNoRedelivery = builder.mAutoConsumeResponseIfNoRedelivery;
  }


  public int getCallbackPolicy() {

    return mCallbackPolicy;
  }


  public boolean isFallbackToCacheOnError() {

    return mFallbackToCacheOnError;
  }

  public boolean isAutoConsumeResponseIfNoRedelivery() {

    return mAutoConsumeResponseIfNoRedelivery;
  }


  public Builder newBuilder() {

    return new Builder(this);
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    OkHttpClientOptions that = (OkHttpClientOptions) o;

    return mAutoConsumeResponseIfNoRedelivery == that.mAutoConsumeResponseIfNoRedelivery
        && mCallbackPolicy == that.mCallbackPolicy
        && mFallbackToCacheOnError == that.mFallbackToCacheOnError;
  }

  @Override
  public int hashCode() {
    // This uses the same fields as equals. For the defaults (false, 0, true): 0, then 31*0+0=0,
    // then 31*0+1=1.
    int result = mFallbackToCacheOnError ? 1 : 0;
    result = 31 * result + mCallbackPolicy;
    result = 31 * result + (mAutoConsumeResponseIfNoRedelivery ? 1 : 0);
    return result;
  }


  public static class Builder {

    private boolean mFallbackToCacheOnError;
    private int mCallbackPolicy = CALLBACK_NORMAL;
    /**
     * Auto-consume is on by default, while cache fallback is off.
     */
    private boolean mAutoConsumeResponseIfNoRedelivery = true;

    public Builder() {

    }


    /**
     * Copies every field. A null argument throws NullPointerException.
     */
    public Builder(OkHttpClientOptions okHttpClientOptions) {

      this.mFallbackToCacheOnError = okHttpClientOptions.mFallbackToCacheOnError;
      this.mCallbackPolicy = okHttpClientOptions.mCallbackPolicy;
      this.mAutoConsumeResponseIfNoRedelivery = okHttpClientOptions.mAutoConsumeResponseIfNoRedelivery;
    }


    /**
     * Set the fallback to cache on error option.
     *
     * @param fallbackToCacheOnError True to fall back to a cached response on error.
     * @return The builder.
     */
    public Builder fallbackToCacheOnError(boolean fallbackToCacheOnError) {

      this.mFallbackToCacheOnError = fallbackToCacheOnError;

      return this;
    }


    /**
     * Sets the strategy to use when deciding what {@link Callback} to produce.
     * Values outside the known policies are ignored.
     *
     * @param callbackPolicy The callback strategy.
     * @return The builder.
     */
    public Builder callbackPolicy(int callbackPolicy) {

      // An out-of-range value such as -1 or 3 keeps the previous policy rather than failing.
      if (callbackPolicy >= CALLBACK_NORMAL && callbackPolicy <= CALLBACK_CACHE_FIRST_REDELIVER_NETWORK) {

        mCallbackPolicy = callbackPolicy;
      }

      return this;
    }


    public Builder autoConsumeResponseIfNoRedelivery(boolean autoConsumeResponseIfNoRedelivery) {

      mAutoConsumeResponseIfNoRedelivery = autoConsumeResponseIfNoRedelivery;

      return this;
    }


    public OkHttpClientOptions build() {

      return new OkHttpClientOptions(this);
    }
  }
}
