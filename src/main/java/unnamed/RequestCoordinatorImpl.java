/*
 * setRequests must run before any override, since each one dereferences size8 or
 * previousCacheDrawable. a, begin, clear and pause act on both requests, while isRunning and
 * isCancelled read size8 alone. Queries from children (d, e) first consult the optional parent,
 * and a null parent counts as consent, so coordinators can nest. f passes news up to the parent.
 */
package unnamed;

/**
 * Runs two requests side by side and answers for them towards an optional parent coordinator.
 */
public class RequestCoordinatorImpl implements yw, xw {
  public yw parent;
  public xw size8;
  public xw previousCacheDrawable;

  public RequestCoordinatorImpl() {
    this(null);
  }

  public RequestCoordinatorImpl(yw parent) {
    this.parent = parent;
  }

  @Override
  public void a() {
    this.size8.a();
    this.previousCacheDrawable.a();
  }

  @Override
  public boolean b() {
    return this.parentIsAnyResourceSet() || this.c();
  }

  @Override
  public void begin() {
    // previousCacheDrawable starts before size8, and a request that is already running is not
    // started again.
    if (!this.previousCacheDrawable.isRunning()) {
      this.previousCacheDrawable.begin();
    }

    if (!this.size8.isRunning()) {
      this.size8.begin();
    }
  }

  public void setRequests(xw size8, xw previousCacheDrawable) {
    this.size8 = size8;
    this.previousCacheDrawable = previousCacheDrawable;
  }

  @Override
  public boolean c() {
    return this.size8.c() || this.previousCacheDrawable.c();
  }

  @Override
  public void clear() {
    this.previousCacheDrawable.clear();
    this.size8.clear();
  }

  @Override
  public boolean d(xw request) {
    // True only for size8, only when the parent (if any) agrees, and only while neither this
    // coordinator nor its parent reports b().
    return this.parentCanNotifyCleared() && request.equals(this.size8) && !this.b();
  }

  public final boolean parentCanNotifyCleared() {
    return parent == null || parent.d(this);
  }

  @Override
  public boolean e(xw request) {
    return this.parentCanNotifyStatusChanged() && (request.equals(this.size8) || !this.size8.c());
  }

  public final boolean parentCanNotifyStatusChanged() {
    return parent == null || parent.e(this);
  }

  public final boolean parentIsAnyResourceSet() {
    return parent != null && parent.b();
  }

  @Override
  public void f(xw request) {
    // Calls about previousCacheDrawable are ignored. For any other request, the parent hears of
    // this coordinator first, then previousCacheDrawable is cleared unless its g() is true.
    if (request.equals(this.previousCacheDrawable)) {
      return;
    }

    if (parent != null) {
      parent.f(this);
    }

    if (!this.previousCacheDrawable.g()) {
      this.previousCacheDrawable.clear();
    }
  }

  @Override
  public boolean g() {
    return this.size8.g() || this.previousCacheDrawable.g();
  }

  @Override
  public boolean isCancelled() {
    return this.size8.isCancelled();
  }

  @Override
  public boolean isRunning() {
    return this.size8.isRunning();
  }

  @Override
  public void pause() {
    this.size8.pause();
    this.previousCacheDrawable.pause();
  }
}
