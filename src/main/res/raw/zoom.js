javascript:(function () {
    var metas = document.getElementsByTagName('meta');
    for (var i = 0; i < metas.length; i++) {
        if ((metas[i].getAttribute('name') || '').toLowerCase() !== 'viewport') {
            continue;
        }
        var content = metas[i].getAttribute('content') || '';
        JSWebViewInterface.show('PrisaRio_Web_Support_Zoom', content);
        content = content.replace(/user-scalable\s*=\s*(no|0)/ig, 'user-scalable=yes')
                .replace(/maximum-scale\s*=\s*[0-9.]+/ig, 'maximum-scale=5.0');
        metas[i].setAttribute('content', content);
    }
})();
