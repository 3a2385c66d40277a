package unnamed

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.utils.MDUtil

// The dialog helpers of this package work on material-dialogs' own types under these names.
typealias ColorScheme = MaterialDialog
typealias ColorResolver = MDUtil
typealias ColorProvider<T> = () -> T
typealias IntMapper<A, B> = (A) -> B
typealias ButtonKind = WhichButton
