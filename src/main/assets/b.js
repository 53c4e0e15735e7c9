// Article body script: content pasted with fixed sizes is fitted to the screen width.
document.addEventListener('DOMContentLoaded', function () {
    [].forEach.call(document.querySelectorAll('img, table, div, p, section'), function (el) {
        el.style.maxWidth = '100%';
        el.style.boxSizing = 'border-box';
    });
});
