javascript:(function () {
    return window.getSelection ? window.getSelection().toString() : '';
})();
