// Stand-in for the consent SDK's FormError (the real one needs that SDK): the error a consent
// listener would get; the stand-ins never fail, so none is made.
package com.google.android.ump

class FormError internal constructor(val errorCode: Int)
