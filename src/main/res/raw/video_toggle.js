(function () {
    var videos = document.getElementsByTagName('video');
    if (videos.length === 0) {
        return 0;
    }
    var video = videos[0];
    for (var i = 0; i < videos.length; i++) {
        if (!videos[i].paused) {
            video = videos[i];
            break;
        }
    }
    if (video.paused) {
        video.play();
        return 1;
    }
    video.pause();
    return 0;
})();
