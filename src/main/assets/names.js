// Called by PrivacyActivity once a page has loaded: fills the company and app names in.
function setCompany(name) {
    document.querySelectorAll('.company').forEach(function (e) { e.textContent = name; });
}
function textModify(name) {
    document.querySelectorAll('.app').forEach(function (e) { e.textContent = name; });
}
