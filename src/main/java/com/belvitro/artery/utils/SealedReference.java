/*
 * Holds a value that can be set once: seal stores it, and get throws until that has happened.
 */
package com.belvitro.artery.utils;

import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

public final class SealedReference<T> {

  private final AtomicReference<T> reference = new AtomicReference<>();

  public void seal(@NotNull T value) {
    // The update runs atomically against the current value, so when two seals race exactly one
    // succeeds and the other throws. Sealing with null leaves the reference unsealed.
    reference.getAndUpdate(prev -> {
      if (prev != null) {
        throw new IllegalStateException("Already sealed");
      }

      return value;
    });
  }

  @NotNull
  public T get() {
    T value = reference.get();
    if (value == null) {
      throw new IllegalStateException("Not yet sealed");
    }

    return value;
  }

  public boolean isSealed() {
    return reference.get() != null;
  }

  public static <T> SealedReference<T> of(T value) {
    SealedReference<T> ref = new SealedReference<>();
    ref.seal(value);
    return ref;
  }

}
