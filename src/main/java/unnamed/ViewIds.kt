package unnamed

typealias ViewIds = dralalio.launcher.R.id
