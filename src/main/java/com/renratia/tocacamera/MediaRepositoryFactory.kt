package com.renratia.tocacamera

import android.os.Build

// Android 10 and later get the MediaStore variant, older versions the legacy one
val mediaRepository: IMediaRepository
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        /**
         * Each read of this property builds a new instance.
         */
        MediaRepository() else LegacyMediaRepository()
