package app.format
fun CharSequence?.isNotBlankText() = !this.isNullOrBlank()
