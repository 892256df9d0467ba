// The stand-in slot ad selector (the server puts richieAppId and richieAds before this script).
// adSelector.getInstance(): enableAd(id) makes an ad of richieAds available; getAd({slotName}) picks, among
// the enabled ads of the slot, the one shown least often (maxImpressions > 0 caps an ad), or null;
// didShowAdForSlot counts a showing in the state, which the app keeps with getState/setState.
var adSelector = (function () {
  function Selector() {
    this.state = { shown: {} };
    this.enabled = {};
  }
  Selector.prototype.setState = function (state) {
    this.state = JSON.parse(state) || {};
    if (!this.state.shown) this.state.shown = {};
  };
  Selector.prototype.getState = function () { return this.state; };
  Selector.prototype.enableAd = function (identifier) { this.enabled[identifier] = true; };
  Selector.prototype.getAdList = function () { return richieAds; };
  Selector.prototype.getAd = function (args) {
    var best = null;
    for (var i = 0; i < richieAds.length; i++) {
      var ad = richieAds[i];
      if (ad.slotName !== args.slotName || !this.enabled[ad.identifier]) continue;
      var shown = this.state.shown[ad.identifier] || 0;
      if (ad.maxImpressions > 0 && shown >= ad.maxImpressions) continue;
      if (best === null || shown < (this.state.shown[best.identifier] || 0)) best = ad;
    }
    return best;
  };
  Selector.prototype.didShowAdForSlot = function (identifier, slotName) {
    this.state.shown[identifier] = (this.state.shown[identifier] || 0) + 1;
    window.setRichieGlobalParams("lastAd." + slotName, identifier, 86400);
  };
  Selector.prototype.didNotShowAdForSlot = function (identifier, slotName) {};
  var instance = null;
  return { getInstance: function () { return instance || (instance = new Selector()); } };
})();
