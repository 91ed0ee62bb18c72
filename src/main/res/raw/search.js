javascript:(function () {
    var text = window.getSelection ? window.getSelection().toString() : '';
    text = text.replace(/^\s+|\s+$/g, '');
    JSWebViewInterface.show('Get_Selected_Text', text.length > 0 ? text : 'PrisaRio_Get_Selected_Text_Invalid');
})();
