package unnamed

import androidx.recyclerview.widget.ItemTouchHelper

typealias TouchHelper = ItemTouchHelper
