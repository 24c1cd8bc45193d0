// Script the host adds to the page on Android.
window.RTMHost = { platform: "android" };
