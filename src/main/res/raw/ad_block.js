javascript:(function () {
    JSWebViewInterface.show('PrisaRio_Ad_Block_Url', location.href);
})();
