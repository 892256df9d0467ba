package fi.hs.android.weather

/**
 * WeatherActivity on a phone: the manifest locks it to portrait.
 */
class WeatherActivityPortrait : WeatherActivity()
