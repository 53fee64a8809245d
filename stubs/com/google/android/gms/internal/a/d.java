// Stand-in for play-services' binder transaction hook type (not the real library); the base stub
// only holds a reference of this type.
package com.google.android.gms.internal.a;

public interface d {
}
