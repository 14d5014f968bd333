// Sample React Native bundle of module react1, version 1 (older).
var React = require('react');
var ReactNative = require('react-native');

function Hello() {
  return React.createElement(ReactNative.Text, null, 'Hello from version 1');
}

ReactNative.AppRegistry.registerComponent('mreact1', function () { return Hello; });
