// Stand-in for the consent SDK's ConsentRequestParameters (the real one needs that SDK): an empty
// value built by its Builder.
package com.google.android.ump

class ConsentRequestParameters private constructor() {
    class Builder {
        fun build(): ConsentRequestParameters = ConsentRequestParameters()
    }
}
